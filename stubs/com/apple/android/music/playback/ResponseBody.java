// Stand-in for the music SDK's response body.
package com.apple.android.music.playback;

public class ResponseBody {
}
