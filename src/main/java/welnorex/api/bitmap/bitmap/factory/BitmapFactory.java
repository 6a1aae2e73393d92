/*
 * Builds a bitmap from a source bitmap; cloneNew returns another BitmapFactory.
 */
package welnorex.api.bitmap.bitmap.factory;

import android.graphics.Bitmap;

public interface BitmapFactory {
    Bitmap createBitmap(Bitmap source);

    BitmapFactory cloneNew();
}
