// Stand-in, members only, for the music SDK's obfuscated playback-metrics tracker `tl` (the repo's PlaybackMetricsTracker, which stays out), called by TaskDispatcher.kt (kind 13) and app/playback/*.
package com.apple.android.music.playback;

public class tl {
    public void a(String value) {}

    public void a(long value) {}

    public void b(long value) {}

    public void c(long value) {}

    public void d(long value) {}

    public void e(long value) {}

    public void a(long first, long second, e0_2 lease) {}
}
