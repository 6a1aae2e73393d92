package welnorex.api.bitmap.bitmap;

import android.graphics.drawable.Drawable;

import welnorex.api.bitmap.bitmap.core.BitmapSize;

/**
 * 图片显示配置：最大解码尺寸和加载失败时显示的图片。
 * Without a max size the loader decodes at no more than the screen size.
 */
public class BitmapDisplayConfig {

    /**
     * If this is null, or has a side of zero or less, images are decoded at no more than the
     * screen size.
     */
    private BitmapSize bitmapMaxSize;
    /**
     * If this is null and there is no callback, a failed load sets nothing on the view.
     */
    private Drawable loadFailedDrawable;

    public BitmapSize getBitmapMaxSize() {
        return bitmapMaxSize;
    }

    public void setBitmapMaxSize(BitmapSize bitmapMaxSize) {
        this.bitmapMaxSize = bitmapMaxSize;
    }

    public Drawable getLoadFailedDrawable() {
        return loadFailedDrawable;
    }

    public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
        this.loadFailedDrawable = loadFailedDrawable;
    }
}
