// Stand-in for the music SDK's load error that no retry can mend.
package com.apple.android.music.playback;

import java.io.IOException;

public class UnrecoverableLoadException extends IOException {
    public UnrecoverableLoadException(String message) {
        super(message);
    }
}
