/*
 * Keeps the bridge's stored metadata and its status stream in step with the controller this
 * callback is registered on. Every callback first asks live(), and every accepted change ends in
 * pushStatus(null). No callback passes its own argument on to pushStatus.
 */
package android.support.v4.media.session;

import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;

import app.bridge.MediaSessionBridge;

import java.util.List;

/**
 * The platform callback on the bridge's active controller. New metadata replaces the stored copy
 * and drops the bitmap identity memory; every change pushes the status. Nothing happens unless the
 * bridge is listening with no permission request pending.
 */
public final class e_2 extends MediaController.Callback {
    public final MediaSessionBridge owner;

    public e_2(MediaSessionBridge owner) {
        this.owner = owner;
    }

    /**
     * Read on every callback, so once the bridge stops listening or asks for permission, callbacks
     * from a still-registered controller do nothing.
     */
    private boolean live() {
        return owner.listening && !owner.permissionPending;
    }

    @Override
    public void onMetadataChanged(MediaMetadata metadata) {
        if (!live()) return;
        // A null metadata update keeps the stored copy and the identity cache, but it still pushes
        // the status.
        if (metadata != null) {
            owner.lastMetadata = metadata;
            owner.bitmapIdentityCache = null;
        }
        owner.pushStatus(null);
    }

    @Override
    public void onPlaybackStateChanged(PlaybackState state) {
        if (live()) owner.pushStatus(null);
    }

    @Override
    public void onQueueChanged(List<MediaSession.QueueItem> queue) {
        if (live()) owner.pushStatus(null);
    }

    @Override
    public void onQueueTitleChanged(CharSequence title) {
        if (live()) owner.pushStatus(null);
    }

    @Override
    public void onExtrasChanged(Bundle extras) {
        if (live()) owner.pushStatus(null);
    }

    @Override
    public void onSessionDestroyed() {
        // A destroyed session leaves the list through the session manager; until then it reports.
        if (live()) owner.pushStatus(null);
    }
}
