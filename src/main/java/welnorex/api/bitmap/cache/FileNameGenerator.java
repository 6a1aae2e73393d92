/*
 * Maps an image uri to a generated file name string.
 */
package welnorex.api.bitmap.cache;

public interface FileNameGenerator {
    String generate(String imageUri);
}
