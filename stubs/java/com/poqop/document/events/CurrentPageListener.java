package com.poqop.document.events;

/**
 * Stand-in for the VuDroid (poqop fork) CurrentPageListener (com.poqop.document.events): told the
 * 0-based index of the page now shown.
 */
public interface CurrentPageListener {
    void currentPageChanged(int pageIndex);
}
