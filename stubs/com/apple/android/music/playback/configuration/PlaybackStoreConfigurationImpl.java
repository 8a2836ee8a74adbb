// Stand-in for the music SDK's store configuration: holds the tokens and storefront the player uses and counts subscription changes.
package com.apple.android.music.playback.configuration;

import android.content.Context;

import com.apple.android.music.playback.PlaybackStoreConfiguration;
import com.apple.android.music.playback.preferences.MediaPlaybackPreferences;
import com.apple.android.sdk.authentication.TokenProvider;

public class PlaybackStoreConfigurationImpl implements PlaybackStoreConfiguration {
    public volatile String storeFront;
    public volatile String developerToken;
    public volatile String userToken;
    public volatile int subscriptionChanges;

    public static PlaybackStoreConfiguration create(Context context, MediaPlaybackPreferences preferences) {
        return new PlaybackStoreConfigurationImpl();
    }

    public void notifySubscriptionChanged() {
        subscriptionChanges++;
    }

    public void notifyTokenChanged(Context context, TokenProvider tokenProvider) {
        developerToken = tokenProvider.getDeveloperToken();
        userToken = tokenProvider.getUserToken();
    }
}
