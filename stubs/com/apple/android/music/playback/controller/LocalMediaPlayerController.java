// Stand-in for the music SDK's native player engine: keeps the queue (one entry for each id a provider names),
// the index, the playback state, position and modes, and tells its listeners on the handler; it plays no audio.
// Its account has no subscription: prepare and play report the SDK's subscription error (type 10) and do not
// play; only a test's own setSubscribed(true) lets them.
package com.apple.android.music.playback.controller;

import android.content.Context;
import android.os.Handler;

import com.apple.android.music.playback.configuration.PlaybackStoreConfigurationProxy;
import com.apple.android.music.playback.model.BasicMediaItem;
import com.apple.android.music.playback.model.MediaPlayerException;
import com.apple.android.music.playback.model.PlayerMediaItem;
import com.apple.android.music.playback.model.PlayerQueueItem;
import com.apple.android.music.playback.player.MediaPlayerContext;
import com.apple.android.music.playback.queue.CatalogPlaybackQueueItemProvider;
import com.apple.android.music.playback.queue.ItemsAddedInfo;
import com.apple.android.music.playback.queue.LibraryPlaybackQueueItemProvider;
import com.apple.android.music.playback.queue.PlaybackModeContainer;
import com.apple.android.music.playback.queue.PlaybackQueueItemProvider;
import com.apple.android.music.playback.queue.PlaybackQueueItemProvider2;
import com.apple.android.music.playback.queue.PlaybackQueueItemsAdded;
import com.apple.android.sdk.authentication.TokenProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class LocalMediaPlayerController implements MediaPlayerController {
    public static final int STOPPED = 0;
    public static final int PLAYING = 1;
    public static final int PAUSED = 2;

    /** One queue entry. */
    public static final class QueueEntry implements PlayerQueueItem {
        public final PlayerMediaItem item;
        public final long id;
        public final boolean inQueueSection;

        QueueEntry(PlayerMediaItem item, long id, boolean inQueueSection) {
            this.item = item;
            this.id = id;
            this.inQueueSection = inQueueSection;
        }

        @Override public PlayerMediaItem getItem() { return item; }
        @Override public long getPlaybackQueueId() { return id; }
        @Override public boolean isInQueueSection() { return inQueueSection; }
    }

    public final MediaPlayerContext playerContext;
    public final PlaybackStoreConfigurationProxy storeConfiguration;
    public final Handler handler;
    public final TokenProvider tokenProvider;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final List<QueueEntry> queue = new ArrayList<>();
    private long nextId = 1;
    private int index = -1;
    private int state = STOPPED;
    private long position;
    private int repeatMode;
    private int shuffleMode;
    private boolean released;
    private static boolean subscribed;

    public static void setSubscribed(boolean value) { subscribed = value; }

    private boolean unsubscribed() {
        if (subscribed) return false;
        MediaPlayerException error = new MediaPlayerException(10, null, null);
        tell(l -> l.onPlaybackError(this, error));
        return true;
    }

    public LocalMediaPlayerController(Context context, Handler handler, TokenProvider tokenProvider) {
        this.playerContext = new MediaPlayerContext(context);
        this.storeConfiguration = new PlaybackStoreConfigurationProxy(playerContext);
        this.handler = handler;
        this.tokenProvider = tokenProvider;
        playerContext.storeConfiguration.notifyTokenChanged(context, tokenProvider);
    }

    private void tell(Consumer<Listener> callback) {
        handler.post(() -> {
            for (Listener listener : listeners) callback.accept(listener);
        });
    }

    private synchronized List<QueueEntry> entries(PlaybackQueueItemProvider provider, boolean inQueueSection) {
        String[] ids = provider instanceof CatalogPlaybackQueueItemProvider ? ((CatalogPlaybackQueueItemProvider) provider).itemIds
                : provider instanceof LibraryPlaybackQueueItemProvider ? ((LibraryPlaybackQueueItemProvider) provider).cloudIds
                : new String[0];
        List<QueueEntry> entries = new ArrayList<>();
        for (String id : ids) {
            BasicMediaItem item = new BasicMediaItem();
            if (provider instanceof LibraryPlaybackQueueItemProvider) item.cloudLibraryUniversalId = id;
            else item.subscriptionStoreId = id;
            entries.add(new QueueEntry(item, nextId++, inQueueSection));
        }
        return entries;
    }

    private synchronized void moveTo(int newIndex) {
        PlayerQueueItem before = getCurrentItem();
        index = newIndex;
        position = 0;
        PlayerQueueItem after = getCurrentItem();
        if (before != after) tell(l -> l.onCurrentItemChanged(this, before, after));
    }

    private synchronized void setState(int newState) {
        int before = state;
        state = newState;
        if (before != newState) tell(l -> l.onPlaybackStateChanged(this, before, newState));
    }

    @Override public PlaybackStoreConfigurationProxy getPlaybackStoreConfiguration() { return storeConfiguration; }
    @Override public void addListener(Listener listener) { listeners.addIfAbsent(listener); }
    @Override public void removeListener(Listener listener) { listeners.remove(listener); }

    @Override
    public synchronized void prepare(PlaybackQueueItemProvider provider, boolean playWhenReady) {
        if (unsubscribed()) return;
        queue.clear();
        queue.addAll(entries(provider, false));
        shuffleMode = provider.getShuffleMode();
        int start = provider instanceof PlaybackQueueItemProvider2 ? ((PlaybackQueueItemProvider2) provider).startItemIndex : 0;
        moveTo(queue.isEmpty() ? -1 : Math.min(Math.max(start, 0), queue.size() - 1));
        List<PlayerQueueItem> items = getQueueItems();
        tell(l -> l.onPlaybackQueueChanged(this, items));
        setState(playWhenReady && !queue.isEmpty() ? PLAYING : PAUSED);
    }

    @Override public boolean canAddToQueueSection() { return true; }

    @Override
    public synchronized void addQueueItems(PlaybackQueueItemProvider provider, int insertionType) {
        List<QueueEntry> added = entries(provider, insertionType == 10);
        int at;
        if (insertionType == 5) {
            queue.clear();
            at = 0;
        } else if (insertionType == 3 || insertionType == 4) {
            at = index < 0 ? 0 : insertionType == 3 ? index + 1 : index;
        } else {
            at = queue.size();
        }
        queue.addAll(at, added);
        if (insertionType == 4 && index >= 0) index += added.size();
        if (index < 0 || insertionType == 5) moveTo(queue.isEmpty() ? -1 : 0);
        ItemsAddedInfo info = new ItemsAddedInfo();
        info.insertionType = insertionType;
        info.index = at;
        info.numOfItems = added.size();
        PlaybackQueueItemsAdded update = new PlaybackQueueItemsAdded(info);
        tell(l -> l.onPlaybackQueueItemsAdded(this, update));
    }

    @Override public void play() { if (!unsubscribed() && index >= 0) setState(PLAYING); }
    @Override public void pause() { if (state == PLAYING) setState(PAUSED); }

    @Override
    public synchronized void stop() {
        position = 0;
        setState(STOPPED);
    }

    @Override
    public synchronized void release() {
        released = true;
        listeners.clear();
        queue.clear();
        index = -1;
        state = STOPPED;
    }

    @Override
    public synchronized void skipToNextItem() {
        if (index + 1 < queue.size()) moveTo(index + 1);
        else if (repeatMode == 2 && !queue.isEmpty()) moveTo(0);
    }

    @Override
    public synchronized void skipToPreviousItem() {
        if (index > 0) moveTo(index - 1);
        else if (repeatMode == 2 && !queue.isEmpty()) moveTo(queue.size() - 1);
    }

    @Override
    public synchronized void seekToPosition(long positionMs) {
        if (index >= 0) position = positionMs;
    }

    @Override
    public synchronized void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        tell(l -> l.onPlaybackRepeatModeChanged(this, repeatMode));
    }

    @Override
    public synchronized void setShuffleMode(int shuffleMode) {
        this.shuffleMode = shuffleMode;
        tell(l -> l.onPlaybackShuffleModeChanged(this, shuffleMode));
        PlaybackModeContainer mode = new PlaybackModeContainer();
        tell(l -> l.onPlaybackModeChanged(this, mode));
    }

    private int indexOf(long id) {
        for (int i = 0; i < queue.size(); i++) if (queue.get(i).id == id) return i;
        return -1;
    }

    @Override
    public synchronized void skipToQueueItemWithId(long queueItemId) {
        int found = indexOf(queueItemId);
        if (found >= 0) moveTo(found);
    }

    @Override
    public synchronized void moveQueueItemWithId(long queueItemId, long targetQueueItemId, int position) {
        int from = indexOf(queueItemId);
        if (from < 0 || indexOf(targetQueueItemId) < 0 || queueItemId == targetQueueItemId) return;
        QueueEntry current = index >= 0 ? queue.get(index) : null;
        QueueEntry moved = queue.remove(from);
        int target = indexOf(targetQueueItemId);
        queue.add(position == 2 ? target : target + 1, moved);
        index = current == null ? -1 : queue.indexOf(current);
        List<PlayerQueueItem> items = getQueueItems();
        tell(l -> l.onPlaybackQueueChanged(this, items));
    }

    @Override
    public synchronized void removeQueueItemWithId(long queueItemId) {
        int found = indexOf(queueItemId);
        if (found < 0) return;
        queue.remove(found);
        if (found < index) index--;
        else if (found == index) moveTo(queue.isEmpty() ? -1 : Math.min(index, queue.size() - 1));
        List<PlayerQueueItem> items = getQueueItems();
        tell(l -> l.onPlaybackQueueChanged(this, items));
    }

    @Override
    public synchronized void restoreState(boolean startPlaying, boolean seekToSavedPosition) {
        if (!seekToSavedPosition) position = 0;
        tell(l -> l.onPlayerStateRestored(this));
        if (startPlaying) play();
    }

    @Override public synchronized PlayerQueueItem getCurrentItem() { return index >= 0 && index < queue.size() ? queue.get(index) : null; }
    @Override public synchronized List<PlayerQueueItem> getQueueItems() { return new ArrayList<>(queue); }
    @Override public synchronized int getPlaybackState() { return state; }
    /**
     * Fixed false in this stub, since nothing loads; the SDK's player reports true while it is
     * buffering.
     */
    @Override public boolean isBuffering() { return false; }
    @Override public synchronized long getCurrentPosition() { return position; }
    /**
     * Equals the playback position in this stub; the SDK's player reports how far it has buffered
     * ahead of that position.
     */
    @Override public synchronized long getBufferedPosition() { return position; }

    @Override
    public synchronized long getDuration() {
        PlayerQueueItem current = getCurrentItem();
        return current == null ? -1 : current.getItem().getDuration();
    }

    @Override public synchronized float getPlaybackRate() { return state == PLAYING ? 1f : 0f; }
    @Override public synchronized int getRepeatMode() { return repeatMode; }
    @Override public synchronized int getShuffleMode() { return shuffleMode; }
    @Override public int getAudioVariant() { return -1; }
    @Override public boolean isLiveStream() { return false; }
    @Override public synchronized int getPlaybackQueueIndex() { return index; }
    @Override public synchronized int getPlaybackQueueItemCount() { return queue.size(); }
    @Override public synchronized boolean canSkipToNextItem() { return index + 1 < queue.size() || (repeatMode == 2 && !queue.isEmpty()); }
    @Override public synchronized boolean canSkipToPreviousItem() { return index > 0 || (repeatMode == 2 && !queue.isEmpty()); }
    @Override public synchronized boolean canSeek() { return index >= 0; }
    @Override public boolean canSetRepeatMode() { return !released; }
    @Override public boolean canSetShuffleMode() { return !released; }
    @Override public boolean canEditPlaybackQueue() { return !released; }
}
