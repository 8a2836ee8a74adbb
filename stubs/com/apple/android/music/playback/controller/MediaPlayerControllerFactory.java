// Stand-in for the music SDK's controller factory: hands out the stand-in engine.
package com.apple.android.music.playback.controller;

import android.content.Context;
import android.os.Handler;

import com.apple.android.sdk.authentication.TokenProvider;

public final class MediaPlayerControllerFactory {
    private MediaPlayerControllerFactory() {
    }

    public static MediaPlayerController createLocalController(Context context, Handler handler, TokenProvider tokenProvider) {
        return new LocalMediaPlayerController(context, handler, tokenProvider);
    }
}
