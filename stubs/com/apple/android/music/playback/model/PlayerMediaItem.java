// Stand-in for the music SDK's media item interface.
package com.apple.android.music.playback.model;

public interface PlayerMediaItem {
    String getSubscriptionStoreId();

    String getAlbumSubscriptionStoreId();

    String getArtistSubscriptionStoreId();

    String getContainerGlobalId();

    String getCloudLibraryUniversalId();

    String getPlaybackStoreId();

    long getStoreId();

    String getTitle();

    String getArtistName();

    String getAlbumTitle();

    String getAlbumArtistName();

    String getArtworkUrl(int width, int height);

    long getDuration();

    boolean isExplicitContent();

    boolean isLiveRadio();

    boolean isPlayableContent();
}
