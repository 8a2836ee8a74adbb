// Stand-in, members only, for an obfuscated player internal of the music SDK (closed, not served) that app/playback/* calls.
package com.apple.android.music.playback;

public class cg {
    public static Object a(String value) { return null; }
}
