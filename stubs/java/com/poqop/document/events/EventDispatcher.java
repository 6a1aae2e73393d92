package com.poqop.document.events;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the VuDroid (poqop fork) EventDispatcher (com.poqop.document.events), the base of
 * the models: listeners of any type may be added; each event goes only to the listeners of its
 * own listener type.
 */
public class EventDispatcher {
    private final List<Object> listeners = new ArrayList<Object>();

    public void addEventListener(Object listener) {
        listeners.add(listener);
    }

    /** The added listeners of the given type, in the order added. */
    protected <T> List<T> listenersOf(Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Object listener : new ArrayList<Object>(listeners)) {
            if (type.isInstance(listener)) {
                found.add(type.cast(listener));
            }
        }
        return found;
    }
}
