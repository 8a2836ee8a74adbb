// Stand-in for the music SDK's listener of a queue provider.
package com.apple.android.music.playback.queue;

public interface MediaItemsProviderListener {
}
