// Stand-in for the music SDK's abstract queue provider: the state every provider shares (ids, indexes, modes, the queue it works for) and its saved forms.
package com.apple.android.music.playback.queue;

import android.os.Handler;
import android.os.Parcel;

import com.apple.android.music.playback.ErrorInfo;
import com.apple.android.music.playback.MediaItemBuilder;
import com.apple.android.music.playback.player.MediaPlayerContext;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;
import java.util.concurrent.ExecutorService;

public abstract class PlaybackQueueItemProvider2 implements PlaybackQueueItemProvider {
    public transient PlaybackQueueManager queueManager;
    public transient MediaPlayerContext playerContext;
    public transient ExecutorService executorService;
    public transient Handler handler;
    public transient MediaItemsProviderListener listener;
    public int providerId;
    public int shuffleMode;
    public int startItemIndex = -1;
    public int currentIndex;
    public String featureName;
    public String playlistVersionHash;
    public transient volatile boolean loaded;
    public final ProviderFlag providerFlag = new ProviderFlag();

    public PlaybackQueueItemProvider2() {
    }

    public PlaybackQueueItemProvider2(Parcel in) {
        providerId = in.readInt();
        shuffleMode = in.readInt();
        startItemIndex = in.readInt();
        featureName = in.readString();
        playlistVersionHash = in.readString();
    }

    public abstract void load() throws IOException;

    public static IOException toException(ErrorInfo error) {
        return error == null ? new IOException("Unknown error") : new IOException(error.title + ": " + error.message);
    }

    @Override
    public void initialize(PlaybackQueueManager manager, MediaPlayerContext context, ExecutorService executor,
            Handler handler, MediaItemsProviderListener listener) {
        this.queueManager = manager;
        this.playerContext = context;
        this.executorService = executor;
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void close(boolean deleteItems) {
        listener = null;
    }

    @Override
    public void configureItem(MediaItemBuilder builder, int index) {
    }

    @Override
    public int getAvailableCount() {
        return getItemCount();
    }

    @Override
    public String getContainerId() {
        return null;
    }

    @Override
    public QueueFlag getProviderFlag() {
        return providerFlag;
    }

    @Override
    public int getShuffleMode() {
        return shuffleMode;
    }

    @Override
    public boolean isAutoPlay() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    @Override
    public boolean isInsertionTypeSupported(int insertionType) {
        return true;
    }

    @Override
    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    @Override
    public void setShuffleMode(int shuffleMode) {
        this.shuffleMode = shuffleMode;
    }

    @Override
    public void setStartIndex(int index) {
        startItemIndex = index;
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public void invalidate() {
        loaded = false;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void setItems(List list) {
    }

    @Override
    public String getFeatureName() {
        return featureName;
    }

    @Override
    public void reset() {
        currentIndex = 0;
    }

    @Override
    public int getProviderId() {
        return providerId;
    }

    @Override
    public String getPlaylistVersionHash() {
        return playlistVersionHash;
    }

    @Override
    public int getInsertionIndex() {
        return 0;
    }

    @Override
    public int getPosition() {
        return startItemIndex;
    }

    @Override
    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        providerId = in.readInt();
        shuffleMode = in.readInt();
        startItemIndex = in.readInt();
        featureName = (String) in.readObject();
        playlistVersionHash = (String) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(providerId);
        out.writeInt(shuffleMode);
        out.writeInt(startItemIndex);
        out.writeObject(featureName);
        out.writeObject(playlistVersionHash);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(providerId);
        dest.writeInt(shuffleMode);
        dest.writeInt(startItemIndex);
        dest.writeString(featureName);
        dest.writeString(playlistVersionHash);
    }
}
