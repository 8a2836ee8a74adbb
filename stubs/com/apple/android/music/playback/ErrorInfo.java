// Stand-in for the music SDK's error info of a catalog answer.
package com.apple.android.music.playback;

public class ErrorInfo {
    public final String code;
    public final String title;
    public final String message;

    public ErrorInfo(String code, String title, String message) {
        this.code = code;
        this.title = title;
        this.message = message;
    }
}
