// Stand-in for the music SDK's player context factory.
package com.apple.android.music.playback.player;

import android.content.Context;

public final class MediaPlayerContextFactory {
    private MediaPlayerContextFactory() {
    }

    public static MediaPlayerContext createPlayerContext(Context context) {
        return new MediaPlayerContext(context);
    }
}
