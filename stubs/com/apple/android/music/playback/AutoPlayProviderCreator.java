// Stand-in for the music SDK's Parcelable.Creator of the autoplay queue provider (closed SDK, not served).
package com.apple.android.music.playback;

import android.os.Parcel;
import android.os.Parcelable;

import com.apple.android.music.playback.queue.AutoPlayPlaybackQueueItemProvider;

public final class AutoPlayProviderCreator implements Parcelable.Creator<AutoPlayPlaybackQueueItemProvider> {
    @Override
    public AutoPlayPlaybackQueueItemProvider createFromParcel(Parcel source) {
        return new AutoPlayPlaybackQueueItemProvider(source);
    }

    @Override
    public AutoPlayPlaybackQueueItemProvider[] newArray(int size) {
        return new AutoPlayPlaybackQueueItemProvider[size];
    }
}
