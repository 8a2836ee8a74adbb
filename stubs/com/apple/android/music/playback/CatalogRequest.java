// Stand-in for the music SDK's catalog request; the SDK's HTTP client is not here, so executing it leaves no response.
package com.apple.android.music.playback;

import android.net.Uri;

import java.io.IOException;

public class CatalogRequest {
    public final Uri uri;
    public CatalogResponse response;

    public CatalogRequest(Uri uri) {
        this.uri = uri;
    }

    public void execute() throws IOException {
    }
}
