// Stand-in for the music SDK's container request parameters (copied from item parameters).
package com.apple.android.music.playback;

import com.apple.android.music.playback.player.MediaPlayerContext;

public class ContainerRequestParams {
    public final MediaPlayerContext playerContext;
    public final String[] itemIds;
    public final int containerType;
    public final int itemType;
    public final String storeFront;
    public final PlaybackRequestConfig requestConfig = new PlaybackRequestConfig();

    public ContainerRequestParams(MediaPlayerContext playerContext, ItemRequestParams params) {
        this.playerContext = playerContext;
        this.itemIds = params.itemIds;
        this.containerType = params.containerType;
        this.itemType = params.itemType;
        this.storeFront = params.storeFront;
    }
}
