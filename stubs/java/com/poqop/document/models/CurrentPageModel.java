package com.poqop.document.models;

import com.poqop.document.events.CurrentPageListener;
import com.poqop.document.events.EventDispatcher;

/**
 * Stand-in for the VuDroid (poqop fork) CurrentPageModel (com.poqop.document.models): the page a
 * document view shows (none, -1, at first). A change is told to the CurrentPageListeners.
 */
public class CurrentPageModel extends EventDispatcher {
    private int currentPageIndex = -1;

    public void setCurrentPageIndex(int currentPageIndex) {
        if (this.currentPageIndex == currentPageIndex) {
            return;
        }
        this.currentPageIndex = currentPageIndex;
        for (CurrentPageListener listener : listenersOf(CurrentPageListener.class)) {
            listener.currentPageChanged(currentPageIndex);
        }
    }
}
