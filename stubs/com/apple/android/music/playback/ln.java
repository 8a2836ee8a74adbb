// Stand-in, members only, for an obfuscated player internal of the music SDK (closed, not served) that app/playback/* calls.
package com.apple.android.music.playback;

public class ln {
    public static boolean a(boolean flag, boolean inverted, pa item) { return false; }

    public static boolean b(boolean flag, boolean inverted, pa item) { return false; }

    public boolean c(pa item) { return false; }

    public boolean e(pa item) { return false; }
}
