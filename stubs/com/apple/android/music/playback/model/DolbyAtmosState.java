// Stand-in for the music SDK's Dolby Atmos setting enum.
package com.apple.android.music.playback.model;

public enum DolbyAtmosState {
    OFF, AUTOMATIC, ALWAYS_ON
}
