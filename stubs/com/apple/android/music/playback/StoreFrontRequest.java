// Stand-in for the music SDK's storefront request; the SDK's HTTP client is not here, so executing it leaves no response.
package com.apple.android.music.playback;

import com.apple.android.music.playback.player.MediaPlayerContext;

import java.io.IOException;

public class StoreFrontRequest {
    public final MediaPlayerContext playerContext;
    public final StoreFrontParams params;
    public StoreFrontResponse response;

    public StoreFrontRequest(MediaPlayerContext playerContext, StoreFrontParams params) {
        this.playerContext = playerContext;
        this.params = params;
    }

    public void execute() throws IOException {
    }

    public StoreFrontResponse getResponse() {
        return response;
    }
}
