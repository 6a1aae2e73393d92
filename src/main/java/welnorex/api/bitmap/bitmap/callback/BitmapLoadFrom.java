/*
 * Names where a loaded bitmap came from: memory cache, disk cache or its uri.
 */
package welnorex.api.bitmap.bitmap.callback;

/**
 * Discription:图片加载的来源<br>
 */
public enum BitmapLoadFrom {
    MEMORY_CACHE, DISK_CACHE, URI
}
