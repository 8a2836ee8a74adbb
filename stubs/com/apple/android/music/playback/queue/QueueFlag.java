// Stand-in for the music SDK's queue flag interface.
package com.apple.android.music.playback.queue;

public interface QueueFlag {
    boolean isEnabled();
}
