// Stand-in for the music SDK's track format (player-library Format).
package com.apple.android.music.playback;

public class TrackFormat {
    public String sampleMimeType;
    public String codecs;
    public int width;
    public int height;
    public int bitrate;
    public int codecProfile;
    public int sampleRate;
}
