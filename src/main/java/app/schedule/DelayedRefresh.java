/*
 * Runs the debounced status refresh, clearing only its own pending slot on the bridge before
 * pushing.
 */
package app.schedule;

import app.bridge.MediaSessionBridge;

/**
 * The debounced refresh that a media or lyric notification of the active session's package
 * schedules (TaskDispatcher kind 23): it clears itself from the bridge and pushes a fresh status if
 * the bridge still listens.
 */
public final class DelayedRefresh implements Runnable {
    public final MediaSessionBridge bridge;

    public DelayedRefresh(MediaSessionBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        // The identity check leaves a newer scheduled refresh registered when an older one fires
        // late.
        if (bridge.pendingCallback == this) bridge.pendingCallback = null;
        if (bridge.listening && !bridge.permissionPending) bridge.pushStatus(null);
    }
}
