/*
 * Callbacks for when disk and memory cache setup, clearing, closing and flushing finish; the
 * overloads taking a uri report a clear for that uri.
 */
package welnorex.api.bitmap.bitmap;

public interface BitmapCacheListener {

    public void onInitDiskFinished();

    public void onInitMemoryCacheFinished();

    public void onClearCacheFinished();

    public void onClearCacheFinished(String uri);

    public void onClearMemoryCacheFinished();

    public void onClearMemoryCacheFinished(String uri);

    public void onClearDiskCacheFinished();

    public void onClearDiskCacheFinished(String uri);

    public void onCloseCacheFinished();

    public void onFlushCacheFinished();
}
