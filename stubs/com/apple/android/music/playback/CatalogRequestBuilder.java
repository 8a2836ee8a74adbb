// Stand-in for the music SDK's catalog request builder (path and query of a catalog or library request).
package com.apple.android.music.playback;

import android.net.Uri;

import com.apple.android.music.playback.player.MediaPlayerContext;

import java.util.Map;

public class CatalogRequestBuilder {
    public final MediaPlayerContext playerContext;
    public final PlaybackRequestConfig config;
    public final boolean library;
    public final Uri.Builder uriBuilder = new Uri.Builder();

    public CatalogRequestBuilder(MediaPlayerContext playerContext, PlaybackRequestConfig config, boolean library) {
        this.playerContext = playerContext;
        this.config = config;
        this.library = library;
    }

    public CatalogRequestBuilder appendQueryParameters(Map parameters) {
        for (Object key : parameters.keySet()) {
            uriBuilder.appendQueryParameter(String.valueOf(key), String.valueOf(parameters.get(key)));
        }
        return this;
    }

    public CatalogRequest build() {
        return new CatalogRequest(uriBuilder.build());
    }
}
