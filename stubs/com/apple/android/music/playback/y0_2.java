// Stand-in, members only, for an obfuscated player internal of the music SDK (closed, not served) that app/playback/* calls.
package com.apple.android.music.playback;

public class y0_2 {
    public void b() {}

    public void c() {}

    public void c(k5_2 info) {}

    public void d(k5_2 info) {}

    public void b(String key, long first, long second) {}
}
