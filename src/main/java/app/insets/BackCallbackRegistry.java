/*
 * Keeps registered back callbacks in a list plus a map of per-callback lifecycle entries, and runs
 * a change hook after each removal. hasEnabledCallbacks scans the list, while removeCallback drops
 * a callback from both structures and detaches its lifecycle observer.
 */
package app.insets;

import androidx.fragment.app.H_2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BackCallbackRegistry {
    /**
     * Iterators over this list walk a snapshot, so a removal during a scan doesn't throw.
     */
    public final CopyOnWriteArrayList callbacks = new CopyOnWriteArrayList();
    public final HashMap entries = new HashMap();
    public final Runnable onChanged;

    public BackCallbackRegistry(Runnable onChanged) {
        this.onChanged = onChanged;
    }

    /**
     * Stops at the first element whose a.p() is true; an empty list yields false.
     */
    public final boolean hasEnabledCallbacks() {
        Iterator it = this.callbacks.iterator();
        while (it.hasNext()) {
            if (((H_2) it.next()).a.p()) {
                return true;
            }
        }
        return false;
    }

    public final void removeCallback(BackCallback callback) {
        CallbackEntry callbackEntry;
        this.callbacks.remove(callback);
        BackCallback callback2 = callback;
        callbackEntry = (CallbackEntry) this.entries.remove(callback2);
        if (callbackEntry != null) {
            callbackEntry.lifecycle.removeObserver(callbackEntry.observer);
            callbackEntry.observer = null;
        }
        // Runs even when the callback was never registered.
        this.onChanged.run();
    }
}
