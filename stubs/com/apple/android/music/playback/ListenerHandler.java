// Stand-in for the music SDK's listener handler (the handler an EventDispatcher reaches its listeners through).
package com.apple.android.music.playback;

public class ListenerHandler {
}
