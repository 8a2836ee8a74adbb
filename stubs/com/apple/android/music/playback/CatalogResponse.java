// Stand-in for the music SDK's catalog response.
package com.apple.android.music.playback;

public class CatalogResponse {
    public ResponseBody body;
    public ResponseMetadata metadata;
    public ResponseError error;
}
