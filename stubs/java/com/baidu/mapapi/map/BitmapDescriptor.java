package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * Stand-in for the Baidu map SDK's BitmapDescriptor (com.baidu.mapapi.map.BitmapDescriptor): the
 * image of a marker.
 */
public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Test hook (not used by the app): the image itself. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Frees the image; a marker whose icon was recycled is no longer drawn. */
    public void recycle() {
        bitmap.recycle();
    }
}
