// Stand-in for the music SDK's record of items added to the queue.
package com.apple.android.music.playback.queue;

public class ItemsAddedInfo {
    public int insertionType;
    public int containerType;
    public int itemType;
    public int index;
    public int numOfItems;
    public int insertionNotificationMode;
}
