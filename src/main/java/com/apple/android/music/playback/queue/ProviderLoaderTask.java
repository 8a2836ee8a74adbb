/*
 * Runnable that calls load on its provider. Any exception is sent to that provider's handler as
 * message 2 with the exception attached, while a successful load sends message 1 itself.
 */
package com.apple.android.music.playback.queue;

public final class ProviderLoaderTask implements Runnable {

  public final PlaybackQueueItemProvider2 owner;

  public ProviderLoaderTask(PlaybackQueueItemProvider2 owner) {
      this.owner = owner;
  }

  @Override
  public final void run() {
      try {
          this.owner.load();
      } catch (Exception e) {
          e.toString();
          owner.handler.obtainMessage(2, e).sendToTarget();
      }
  }

}
