// Stand-in, members only, for the music SDK's item fetcher of the autoplay queue provider (closed SDK, not served).
package com.apple.android.music.playback;

public class AutoPlayItemFetcher {
}
