// Stand-in, members only, for an obfuscated player internal of the music SDK (closed, not served) that app/playback/* calls.
package com.apple.android.music.playback;

public class kh {
    public static boolean a(java.io.File dir, String name) { return false; }

    public static boolean b(java.io.File dir, String name) { return false; }
}
