// Stand-in for the music SDK's player context (its store configuration and stored player data).
package com.apple.android.music.playback.player;

import android.content.Context;

import com.apple.android.music.playback.PlaybackStoreConfiguration;
import com.apple.android.music.playback.configuration.PlaybackStoreConfigurationImpl;

public class MediaPlayerContext {
    public final Context context;
    public final PlaybackStoreConfigurationImpl storeConfiguration;

    public MediaPlayerContext(Context context) {
        this.context = context;
        this.storeConfiguration = new PlaybackStoreConfigurationImpl();
    }

    public PlaybackStoreConfiguration getPlaybackStoreConfiguration() {
        return storeConfiguration;
    }

    public void clearData() {
        storeConfiguration.developerToken = null;
        storeConfiguration.userToken = null;
        storeConfiguration.storeFront = null;
    }
}
