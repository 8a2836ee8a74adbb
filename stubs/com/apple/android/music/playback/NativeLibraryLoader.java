// Stand-in for the loading of the music SDK's native libraries: the stand-in engine needs none, so loading succeeds unless a test sets a failure.
package com.apple.android.music.playback;

public final class NativeLibraryLoader {
    /** What loading throws; null loads. */
    public static volatile Error failure;

    private NativeLibraryLoader() {
    }

    public static void load() {
        if (failure != null) throw failure;
    }
}
