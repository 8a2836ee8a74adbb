// Stand-in for the music SDK's queue listener.
package com.apple.android.music.playback;

public interface PlaybackQueueListener {
}
