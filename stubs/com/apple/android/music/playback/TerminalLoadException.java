// Stand-in for the music SDK's load error that ends the load.
package com.apple.android.music.playback;

import java.io.IOException;

public class TerminalLoadException extends IOException {
    public TerminalLoadException(String message) {
        super(message);
    }
}
