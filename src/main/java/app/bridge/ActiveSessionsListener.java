/*
 * Forwards changes in the system's active media sessions to the owning MediaSessionBridge by
 * posting a TaskDispatcher with kind 22 and the new list onto the bridge's main handler.
 */
package app.bridge;

import android.media.session.MediaSessionManager;

import java.util.List;

public final class ActiveSessionsListener implements MediaSessionManager.OnActiveSessionsChangedListener {
    public final MediaSessionBridge owner;

    public ActiveSessionsListener(MediaSessionBridge owner) {
        this.owner = owner;
    }

    @Override
    public final void onActiveSessionsChanged(List list) {
        MediaSessionBridge bridge = this.owner;
        // Posting moves the work onto the handler's thread, whatever thread the system used to
        // deliver the callback.
        bridge.mainHandler.post(new org.apache.tika.pipes.async.TaskDispatcher(bridge, list, 22));
    }
}
