// Stand-in for the music SDK's item request parameters.
package com.apple.android.music.playback;

import com.apple.android.music.playback.player.MediaPlayerContext;

public class ItemRequestParams {
    public final MediaPlayerContext playerContext;
    public final String storeFront;
    public String[] itemIds;
    public int containerType;
    public int itemType;

    public ItemRequestParams(MediaPlayerContext playerContext, String storeFront) {
        this.playerContext = playerContext;
        this.storeFront = storeFront;
    }
}
