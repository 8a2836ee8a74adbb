// Stand-in for the music SDK's player controller interface and its listener.
package com.apple.android.music.playback.controller;

import com.apple.android.music.playback.configuration.PlaybackStoreConfigurationProxy;
import com.apple.android.music.playback.model.MediaPlayerException;
import com.apple.android.music.playback.model.PlayerQueueItem;
import com.apple.android.music.playback.queue.PlaybackModeContainer;
import com.apple.android.music.playback.queue.PlaybackQueueItemProvider;
import com.apple.android.music.playback.queue.PlaybackQueueItemsAdded;

import java.util.List;

public interface MediaPlayerController {
    interface Listener {
        void onPlaybackStateChanged(MediaPlayerController controller, int previousState, int currentState);

        void onBufferingStateChanged(MediaPlayerController controller, boolean buffering);

        void onCurrentItemChanged(MediaPlayerController controller, PlayerQueueItem previousItem, PlayerQueueItem currentItem);

        void onPlaybackError(MediaPlayerController controller, MediaPlayerException error);

        void onPlaybackQueueChanged(MediaPlayerController controller, List<PlayerQueueItem> queueItems);

        void onPlaybackModeChanged(MediaPlayerController controller, PlaybackModeContainer mode);

        void onPlaybackRepeatModeChanged(MediaPlayerController controller, int repeatMode);

        void onPlaybackShuffleModeChanged(MediaPlayerController controller, int shuffleMode);

        void onPlayerStateRestored(MediaPlayerController controller);

        void onMetadataUpdated(MediaPlayerController controller, PlayerQueueItem item);

        void onPlaybackStateUpdated(MediaPlayerController controller);

        void onPlaybackQueueItemsAdded(MediaPlayerController controller, PlaybackQueueItemsAdded added);

        void onItemEnded(MediaPlayerController controller, PlayerQueueItem item, long endPosition);
    }

    PlaybackStoreConfigurationProxy getPlaybackStoreConfiguration();

    void addListener(Listener listener);

    void removeListener(Listener listener);

    void prepare(PlaybackQueueItemProvider provider, boolean playWhenReady);

    boolean canAddToQueueSection();

    void addQueueItems(PlaybackQueueItemProvider provider, int insertionType);

    void play();

    void pause();

    void stop();

    void release();

    void skipToNextItem();

    void skipToPreviousItem();

    void seekToPosition(long positionMs);

    void setRepeatMode(int repeatMode);

    void setShuffleMode(int shuffleMode);

    void skipToQueueItemWithId(long queueItemId);

    void moveQueueItemWithId(long queueItemId, long targetQueueItemId, int position);

    void removeQueueItemWithId(long queueItemId);

    void restoreState(boolean startPlaying, boolean seekToSavedPosition);

    PlayerQueueItem getCurrentItem();

    List<PlayerQueueItem> getQueueItems();

    int getPlaybackState();

    boolean isBuffering();

    long getCurrentPosition();

    long getBufferedPosition();

    long getDuration();

    float getPlaybackRate();

    int getRepeatMode();

    int getShuffleMode();

    int getAudioVariant();

    boolean isLiveStream();

    int getPlaybackQueueIndex();

    int getPlaybackQueueItemCount();

    boolean canSkipToNextItem();

    boolean canSkipToPreviousItem();

    boolean canSeek();

    boolean canSetRepeatMode();

    boolean canSetShuffleMode();

    boolean canEditPlaybackQueue();
}
