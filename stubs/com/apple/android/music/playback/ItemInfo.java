// Stand-in for the music SDK's error info under its second decompiled naming (with the item type).
package com.apple.android.music.playback;

public class ItemInfo extends ErrorInfo {
    public final StoreItemType itemType;

    public ItemInfo(StoreItemType itemType, String title, String message) {
        super(null, title, message);
        this.itemType = itemType;
    }
}
