// Stand-in for the music SDK's audio quality enum.
package com.apple.android.music.playback.model;

public enum AudioQuality {
    HIGH_EFFICIENCY, HIGH_QUALITY, LOSSLESS
}
