// Stand-in for the music SDK's request configuration.
package com.apple.android.music.playback;

public class PlaybackRequestConfig {
}
