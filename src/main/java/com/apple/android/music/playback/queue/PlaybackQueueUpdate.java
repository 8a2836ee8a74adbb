/*
 * Base queue update event with an UpdateType fixed at construction and a mutable shuffle-changed
 * flag. The no-argument constructor uses ITEMS_UPDATED. getInsertionType returns 0 (none) unless a
 * subclass overrides it.
 */
package com.apple.android.music.playback.queue;

public class PlaybackQueueUpdate {
    private final UpdateType updateType;

    public enum UpdateType {
        ITEMS_UPDATED,
        ITEMS_ADDED,
        ITEM_MOVED,
        ITEM_REMOVED,
        ITEM_AUDIO_QUALITY_CHANGED
    }

    private boolean contentRestrictionsChanged;
    private boolean shuffleModeChanged;

    public PlaybackQueueUpdate() {
        this(UpdateType.ITEMS_UPDATED);
    }

    public boolean isShuffleModeChanged() {
        return shuffleModeChanged;
    }

    public void setShuffleModeChanged(boolean shuffleModeChanged) {
        this.shuffleModeChanged = shuffleModeChanged;
    }

    public UpdateType updateType() {
        return updateType;
    }

    public PlaybackQueueUpdate(UpdateType updateType) {
        this.updateType = updateType;
        this.shuffleModeChanged = false;
        this.contentRestrictionsChanged = false;
    }

    public int getInsertionType() {
      return 0;
    }
}
