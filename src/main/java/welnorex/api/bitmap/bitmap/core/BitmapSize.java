/*
 * Holds a fixed, unchecked width and height in pixels. BitmapUtils replaces a size with a
 * non-positive side by the screen size.
 */
package welnorex.api.bitmap.bitmap.core;

/**
 * 图片的最大解码尺寸（像素）
 */
public class BitmapSize {

    private final int width;
    private final int height;

    public BitmapSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
