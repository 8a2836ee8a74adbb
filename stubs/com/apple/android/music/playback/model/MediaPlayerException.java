// Stand-in for the music SDK's playback error (its type code tells what failed).
package com.apple.android.music.playback.model;

public class MediaPlayerException extends Exception {
    private final int type;

    public MediaPlayerException(int type, String message, Throwable cause) {
        super(message, cause);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
