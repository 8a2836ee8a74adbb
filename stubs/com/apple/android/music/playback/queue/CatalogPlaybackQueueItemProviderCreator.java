// Stand-in for the music SDK's Parcelable.Creator of the catalog queue provider.
package com.apple.android.music.playback.queue;

import android.os.Parcel;
import android.os.Parcelable;

public final class CatalogPlaybackQueueItemProviderCreator implements Parcelable.Creator<CatalogPlaybackQueueItemProvider> {
    @Override
    public CatalogPlaybackQueueItemProvider createFromParcel(Parcel source) {
        return new CatalogPlaybackQueueItemProvider(source);
    }

    @Override
    public CatalogPlaybackQueueItemProvider[] newArray(int size) {
        return new CatalogPlaybackQueueItemProvider[size];
    }
}
