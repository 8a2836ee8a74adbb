// Stand-in for the music SDK's media item records (the ids and metadata a queue entry carries).
package com.apple.android.music.playback.model;

public class BasicMediaItem implements PlayerMediaItem {
    public String subscriptionStoreId;
    public String albumSubscriptionStoreId;
    public String artistSubscriptionStoreId;
    public String containerGlobalId;
    public String cloudLibraryUniversalId;
    public long storeId;
    public String title;
    public String artistName;
    public String albumTitle;
    public String albumArtistName;
    public String artworkUrl;
    public long duration;
    public boolean explicit;
    public boolean liveRadio;
    public boolean playable = true;

    @Override public String getSubscriptionStoreId() { return subscriptionStoreId; }
    @Override public String getAlbumSubscriptionStoreId() { return albumSubscriptionStoreId; }
    @Override public String getArtistSubscriptionStoreId() { return artistSubscriptionStoreId; }
    @Override public String getContainerGlobalId() { return containerGlobalId; }
    @Override public String getCloudLibraryUniversalId() { return cloudLibraryUniversalId; }
    @Override public String getPlaybackStoreId() { return subscriptionStoreId; }
    @Override public long getStoreId() { return storeId; }
    @Override public String getTitle() { return title; }
    @Override public String getArtistName() { return artistName; }
    @Override public String getAlbumTitle() { return albumTitle; }
    @Override public String getAlbumArtistName() { return albumArtistName; }
    @Override public long getDuration() { return duration; }
    @Override public boolean isExplicitContent() { return explicit; }
    @Override public boolean isLiveRadio() { return liveRadio; }
    @Override public boolean isPlayableContent() { return playable; }

    @Override
    public String getArtworkUrl(int width, int height) {
        return artworkUrl == null ? null : artworkUrl.replace("{w}", String.valueOf(width)).replace("{h}", String.valueOf(height));
    }
}
