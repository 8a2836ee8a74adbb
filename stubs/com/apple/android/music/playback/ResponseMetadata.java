// Stand-in for the music SDK's response metadata.
package com.apple.android.music.playback;

public class ResponseMetadata {
    public StoreItemType itemType;
    public String title;
    public String message;

    public StoreItemType getItemType() {
        return itemType;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
