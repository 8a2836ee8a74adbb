// Stand-in, members only, for an obfuscated player internal of the music SDK (a player-event listener) that TaskDispatcher.kt (kind 10) and app/playback/PlayerEventListener use.
package com.apple.android.music.playback;

public interface o2_2 {
    void a(pm event);
}
