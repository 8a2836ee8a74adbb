package com.apple.android.music.playback.queue;

public class PlaybackQueueItemMoved extends PlaybackQueueUpdate {
    /**
     * Queue update for a moved item. Both the stored type and the overridden updateType() give
     * ITEM_MOVED.
     */
    public PlaybackQueueItemMoved() {
        super(UpdateType.ITEM_MOVED);
    }

    @Override
    public final UpdateType updateType() {
        return UpdateType.ITEM_MOVED;
    }
}
