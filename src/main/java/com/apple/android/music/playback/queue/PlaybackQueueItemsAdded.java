/*
 * Queue update for added items. It copies insertion type, container type, item type, start index,
 * item count and notification mode out of an ItemsAddedInfo at construction. The values are copied
 * ints, so later changes to the info object do not affect this update.
 */
package com.apple.android.music.playback.queue;

public class PlaybackQueueItemsAdded extends PlaybackQueueUpdate {
    private final int insertionType;
    private final int containerType;
    private final int itemType;
    private final int index;
    private final int numOfItems;
    private final int insertionNotificationMode;

    public PlaybackQueueItemsAdded(ItemsAddedInfo itemsAddedWrapper) {
        super(UpdateType.ITEMS_ADDED);
        insertionType = itemsAddedWrapper.insertionType;
        containerType = itemsAddedWrapper.containerType;
        itemType = itemsAddedWrapper.itemType;
        index = itemsAddedWrapper.index;
        numOfItems = itemsAddedWrapper.numOfItems;
        insertionNotificationMode = itemsAddedWrapper.insertionNotificationMode;
    }

    public int getContainerType() {
        return containerType;
    }

    public int getIndex() {
        return index;
    }

    public int getInsertionNotificationMode()  {
      return this.insertionNotificationMode;
    }

    /**
     * Overrides the base value of 0 with the insertion type that was actually used.
     */
    @Override
    public int getInsertionType() {
        return insertionType;
    }

    public int getItemType() {
        return itemType;
    }

    public int getNumOfItems() {
        return numOfItems;
    }
}
