// Stand-in for the music SDK's Parcelable.Creator of the library queue provider.
package com.apple.android.music.playback.queue;

import android.os.Parcel;
import android.os.Parcelable;

public final class LibraryProviderCreator implements Parcelable.Creator<LibraryPlaybackQueueItemProvider> {
    @Override
    public LibraryPlaybackQueueItemProvider createFromParcel(Parcel source) {
        return new LibraryPlaybackQueueItemProvider(source);
    }

    @Override
    public LibraryPlaybackQueueItemProvider[] newArray(int size) {
        return new LibraryPlaybackQueueItemProvider[size];
    }
}
