// Stand-in for the music SDK's storefront request parameters.
package com.apple.android.music.playback;

public class StoreFrontParams {
}
