// Stand-in for the music SDK's task that stores a catalog provider's fetched items in the queue database (the database belongs to the SDK's native queue; nothing is stored here).
package com.apple.android.music.playback.queue;

public final class LoadedItemsTask implements Runnable {
    public final PlaybackQueueItemProvider provider;

    public LoadedItemsTask(PlaybackQueueItemProvider provider) {
        this.provider = provider;
    }

    @Override
    public void run() {
    }
}
