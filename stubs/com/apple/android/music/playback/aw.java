// Stand-in, members only, for an obfuscated player internal of the music SDK that TaskDispatcher.kt (kinds 8, 9) and app/playback/* call.
package com.apple.android.music.playback;

public class aw {
    public void a(android.view.Surface surface) {}

    public void b(pa value) {}

    public void b(String key, long first, long second) {}

    public void c(k5_2 info) {}

    public void d(k5_2 info) {}
}
