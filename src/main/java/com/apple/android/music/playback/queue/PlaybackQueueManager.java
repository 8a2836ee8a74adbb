/*
 * Queue-side interface that exposes the backing SQLite database, index and id lookups, the current
 * and start index, shuffle and repeat modes, listeners and a queue UUID.
 * LibraryPlaybackQueueItemProvider uses getDatabase to delete its rows from provider_media_item.
 */
package com.apple.android.music.playback.queue;

import android.database.sqlite.SQLiteDatabase;

import com.apple.android.music.playback.PlaybackQueueListener;
import com.apple.android.music.playback.model.PlayerQueueItem;

import java.util.List;
import java.util.UUID;

public interface PlaybackQueueManager {
    SQLiteDatabase getDatabase();
    boolean canEdit();
    int getIndexForId(long id);
    int getIndexForUniversalId(long universalId);
    void restoreState();
    long getItemId(int index);
    void addListener(PlaybackQueueListener listener);
    void removeListener(PlaybackQueueListener listener);
    String getItemKeyAt(int index);
    void setCurrentIndex(int index);

    int getRepeatMode();
    int getRepeatableItemCount();
    int getPlayableCount();

    int getItemTypeAt(int index);
    List getItems();
    int getStartIndex();
    PlayerQueueItem getItemAtIndex(int index);
    int getCurrentIndex();
    int getShuffleMode();
    void setItemsMaxCount(int size);
    int getItemCount();
    boolean hasItemAt(int index);
    void release();
    UUID getQueueUUID();
}
