/*
 * Opens a document only to count its pages and then closes it, whereas VuDroid's DecodeServiceBase
 * keeps the opened document so it can decode pages later.
 */
package com.poqop.document;

import android.content.ContentResolver;
import android.net.Uri;
import android.view.View;

import org.vudroid.pdfdroid.codec.PdfContext;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the VuDroid (poqop fork) DecodeServiceBase (com.poqop.document): opens a document
 * (a file: Uri directly, any other through the content resolver) with its codec.
 */
public class DecodeServiceBase implements DecodeService {
    private final PdfContext codecContext;
    private ContentResolver contentResolver;
    private View containerView;
    private int pageCount;

    public DecodeServiceBase(PdfContext codecContext) {
        this.codecContext = codecContext;
    }

    @Override
    public void setContentResolver(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    @Override
    public void setContainerView(View containerView) {
        this.containerView = containerView;
    }

    @Override
    public void open(Uri fileUri) {
        try {
            InputStream in = "file".equals(fileUri.getScheme())
                    ? new FileInputStream(fileUri.getPath())
                    : contentResolver.openInputStream(fileUri);
            try {
                pageCount = codecContext.countPages(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("cannot open " + fileUri + ": " + e.getMessage(), e);
        }
        if (containerView != null) {
            containerView.requestLayout();
            containerView.invalidate();
        }
    }

    @Override
    public int getPageCount() {
        return pageCount;
    }

    @Override
    public void recycle() {
        pageCount = 0;
        containerView = null;
    }
}
