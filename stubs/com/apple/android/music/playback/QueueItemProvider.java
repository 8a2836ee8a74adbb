// Stand-in, members only, for the music SDK's base queue provider that AutoPlayPlaybackQueueItemProvider extends (closed SDK, not served).
package com.apple.android.music.playback;

import android.os.Parcel;

import java.util.List;

public abstract class QueueItemProvider {
    public Object itemsRepository;
    public Object itemFetcher;
    public int providerId;

    public QueueItemProvider(Parcel parcel) {}

    public void fetchItems() {}

    public int getContainerType() { return 0; }

    public int getItemType() { return 0; }

    public boolean isInsertionTypeSupported(int insertionType) { return false; }

    public void execute(List items) {}

    public void setProviderId(int id) {}

    public boolean isAutoPlay() { return false; }

    public void load() {}

    public String getContainerId() { return null; }
}
