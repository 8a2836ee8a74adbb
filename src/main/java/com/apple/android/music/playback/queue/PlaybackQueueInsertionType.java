/*
 * Source-only annotation that groups the int codes for how items enter the queue, from 0 (none) to
 * 10. These are the values passed to isInsertionTypeSupported and carried by
 * PlaybackQueueItemsAdded.
 */
package com.apple.android.music.playback.queue;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PlaybackQueueInsertionType {
    public static final int INSERTION_TYPE_NONE = 0x0;
    public static final int INSERTION_TYPE_REPLACE = 0x1;
    public static final int INSERTION_TYPE_AT_END = 0x2;
    public static final int INSERTION_TYPE_AFTER_CURRENT_ITEM  = 0x3;
    public static final int INSERTION_TYPE_BEFORE_CURRENT_ITEM  = 0x4;
    public static final int INSERTION_TYPE_CLEAR_AND_REPLACE  = 0x5;
    public static final int INSERTION_TYPE_KEEP_AND_REPLACE  = 0x6;
    public static final int INSERTION_TYPE_CREATE_STATION  = 0x7;
    public static final int INSERTION_TYPE_NEXT_INVALIDATED = 0x8;
    public static final int INSERTION_TYPE_MOVE_ITEM = 0x9;
    public static final int INSERTION_TYPE_AT_END_OF_QUEUE_SECTION = 0xA;
}
