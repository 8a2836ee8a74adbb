// Stand-in for the music SDK's lock object.
package com.apple.android.music.playback;

public final class SyncLock {
}
