package com.poqop.document;

import android.content.ContentResolver;
import android.net.Uri;
import android.view.View;

/**
 * Stand-in for the VuDroid (poqop fork) DecodeService (com.poqop.document): opens a document,
 * tells its page count and releases it.
 */
public interface DecodeService {
    void setContentResolver(ContentResolver contentResolver);

    void setContainerView(View containerView);

    /** Throws when the document cannot be read or is not of the codec's format. */
    void open(Uri fileUri);

    int getPageCount();

    /** Releases the opened document. */
    void recycle();
}
