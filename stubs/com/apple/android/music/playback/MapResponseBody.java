// Stand-in for the music SDK's response body that holds a map.
package com.apple.android.music.playback;

import java.util.Map;

public class MapResponseBody extends ResponseBody {
    public Map data;
}
