/*
 * Pairs a CopyOnWriteArrayList of listeners with a ListenerHandler, both fixed at construction.
 * Copy-on-write iteration reads a snapshot, so other threads may add or remove listeners while one
 * iterates.
 */
package com.apple.android.music.playback;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds a set of listeners together with the handler through which they are reached.
 */
public final class EventDispatcher {

    public final CopyOnWriteArrayList listeners;
    public final ListenerHandler eventSink;


    /**
     * Starts with an empty list and a null handler.
     */
    public EventDispatcher() {
        this(new CopyOnWriteArrayList(), null);
    }

    public EventDispatcher(CopyOnWriteArrayList listeners, ListenerHandler eventSink) {
        this.listeners = listeners;
        this.eventSink = eventSink;
    }

    public final void notifyListeners() {
        eventSink.getClass();
        Iterator iterator = listeners.iterator();
        if (iterator.hasNext()) {
            ListenerChecks.requireListener(iterator.next());
            throw null;
        }
    }
}
