package welnorex.api.bitmap.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import welnorex.api.bitmap.bitmap.BitmapDisplayConfig;

/**
 * 图片加载回调，在主线程调用。When a callback is given, the loader does not touch the container:
 * onLoadCompleted puts the bitmap in place, onLoadFailed gets the config's load-failed drawable
 * (may be null).
 */
public abstract class BitmapLoadCallBack<T extends View> {

    /**
     * The bitmap is the same object held in the memory cache, and it can later be given to other
     * views.
     */
    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from);

    /**
     * The drawable is the config's load-failed drawable, which may be null.
     */
    public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
