// Stand-in for the music SDK's store configuration interface.
package com.apple.android.music.playback;

public interface PlaybackStoreConfiguration {
}
