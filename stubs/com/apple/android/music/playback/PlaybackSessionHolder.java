// Stand-in for the music SDK's playback session singleton (its session job).
package com.apple.android.music.playback;

import kotlinx.coroutines.Job;

public final class PlaybackSessionHolder {
    public static PlaybackSessionHolder instance;
    public Job job;
}
