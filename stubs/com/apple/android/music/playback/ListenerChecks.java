// Stand-in for the music SDK's listener check helper.
package com.apple.android.music.playback;

public final class ListenerChecks {
    private ListenerChecks() {
    }

    public static void requireListener(Object listener) {
        if (listener == null) throw new NullPointerException("listener");
    }
}
