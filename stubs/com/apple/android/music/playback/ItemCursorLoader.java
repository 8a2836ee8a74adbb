// Stand-in for the music SDK's loader of a provider's stored queue rows; the SDK's queue database is native, so it finds none.
package com.apple.android.music.playback;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.apple.android.music.playback.queue.PlaybackQueueItemProvider;
import com.apple.android.music.playback.queue.PlaybackQueueManager;

public class ItemCursorLoader {
    public final PlaybackQueueManager queueManager;

    public ItemCursorLoader(PlaybackQueueManager queueManager) {
        this.queueManager = queueManager;
    }

    public Cursor query(PlaybackQueueItemProvider provider) {
        return new MatrixCursor(new String[] {"_id"});
    }
}
