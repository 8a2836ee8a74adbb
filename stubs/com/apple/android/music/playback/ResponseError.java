// Stand-in for the music SDK's response error.
package com.apple.android.music.playback;

public class ResponseError {
    public String code;
    public String title;
    public String detail;

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }
}
