// Stand-in for the music SDK's queue entry interface.
package com.apple.android.music.playback.model;

public interface PlayerQueueItem {
    PlayerMediaItem getItem();

    long getPlaybackQueueId();

    boolean isInQueueSection();
}
