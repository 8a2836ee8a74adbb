// Stand-in for the music SDK's request configuration under its second decompiled naming.
package com.apple.android.music.playback;

public class RequestConfig extends PlaybackRequestConfig {
    public RequestConfig() {
    }
}
