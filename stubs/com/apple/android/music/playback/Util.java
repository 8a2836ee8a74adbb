// Stand-in for the music SDK's player-library Util (empty byte array, API level).
package com.apple.android.music.playback;

public final class Util {
    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
    public static final int apiLevel = android.os.Build.VERSION.SDK_INT;

    private Util() {
    }
}
