/*
 * Contract for queue item providers, which can be written both through Externalizable and as
 * Parcelables. A provider is initialized with the queue manager, player context, executor, handler
 * and listener, then loaded, and then queried for items by index. It also tracks its current and
 * start index, shuffle mode, provider id and position in the queue.
 */
package com.apple.android.music.playback.queue;

import android.os.Handler;
import android.os.Parcelable;

import com.apple.android.music.playback.MediaItemBuilder;
import com.apple.android.music.playback.model.PlayerMediaItem;
import com.apple.android.music.playback.player.MediaPlayerContext;

import java.io.Externalizable;
import java.util.List;
import java.util.concurrent.ExecutorService;

public interface PlaybackQueueItemProvider extends Externalizable, Parcelable {
    /**
     * In LibraryPlaybackQueueItemProvider, passing true also deletes this provider's stored rows.
     */
    void close(boolean deleteItems);

    void configureItem(MediaItemBuilder mediaItemBuilder, int index);

    int getAvailableCount();

    String getContainerId();

    int getItemCount();

    QueueFlag getProviderFlag();

    int getShuffleMode();

    void initialize(PlaybackQueueManager playbackQueueManager, MediaPlayerContext mediaPlayerContext, ExecutorService executorService, Handler handler, MediaItemsProviderListener mediaItemsProviderListener);

    boolean isAutoPlay();

    boolean isEmpty();

    /**
     * Takes one of the PlaybackQueueInsertionType codes.
     */
    boolean isInsertionTypeSupported(int insertionType);

    void setCurrentIndex(int index);

    void setShuffleMode(int shuffleMode);

    PlayerMediaItem getItemAtIndex(int index);

    void setStartIndex(int index);

    int getCurrentIndex();

    void invalidate();

    int getItemType();

    boolean isLoaded();

    void setItems(List list);

    String getFeatureName();

    void reset();

    int getProviderId();

    String getPlaylistVersionHash();

    int getInsertionIndex();

    int getPosition();

    void setProviderId(int providerId);
}
