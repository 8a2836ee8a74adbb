/*
 * Queue update of type ITEM_REMOVED that carries no data beyond the base class.
 */
package com.apple.android.music.playback.queue;

public class PlaybackQueueItemRemoved extends PlaybackQueueUpdate {
  public PlaybackQueueItemRemoved()  {
    super(UpdateType.ITEM_REMOVED);
  }

}
