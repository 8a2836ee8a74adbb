// Stand-in for the music SDK's storefront answer.
package com.apple.android.music.playback;

public class StoreFrontResponse {
    public String storeFront;
    public ItemInfo errorInfo;
}
