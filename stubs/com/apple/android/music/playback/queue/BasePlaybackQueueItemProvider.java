// Stand-in for the music SDK's abstract queue provider under its second decompiled naming (loadItems, populateRecord, release, getKind).
package com.apple.android.music.playback.queue;

import android.os.Handler;
import android.os.Parcel;

import com.apple.android.music.playback.MediaItemBuilder;
import com.apple.android.music.playback.player.MediaPlayerContext;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

public abstract class BasePlaybackQueueItemProvider extends PlaybackQueueItemProvider2 {
    public transient ExecutorService executor;
    public String recommendationId;

    public BasePlaybackQueueItemProvider() {
    }

    public BasePlaybackQueueItemProvider(Parcel in) {
        super(in);
    }

    public boolean isCatalogBacked() {
        return false;
    }

    public abstract void loadItems() throws IOException;

    public void populateRecord(MediaItemBuilder builder, int index) {
    }

    public void release(boolean databaseOnly) {
        listener = null;
    }

    public int getKind() {
        return 0;
    }

    public IOException createLoadException(com.apple.android.music.playback.ErrorInfo info) {
        return toException(info);
    }

    @Override
    public void initialize(PlaybackQueueManager manager, MediaPlayerContext context, ExecutorService executor,
            Handler handler, MediaItemsProviderListener listener) {
        super.initialize(manager, context, executor, handler, listener);
        this.executor = executor;
    }

    @Override
    public void load() throws IOException {
        loadItems();
    }

    @Override
    public void configureItem(MediaItemBuilder builder, int index) {
        populateRecord(builder, index);
    }

    @Override
    public void close(boolean deleteItems) {
        release(deleteItems);
    }

    @Override
    public int getItemType() {
        return getKind();
    }
}
