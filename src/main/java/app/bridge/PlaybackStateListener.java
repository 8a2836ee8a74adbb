/*
 * MediaController callback for one session that asks the bridge to push its status when that
 * session's playback state changes.
 */
package app.bridge;

import android.media.session.MediaController;
import android.media.session.PlaybackState;

import kotlin.jvm.internal.Intrinsics;

public final class PlaybackStateListener extends MediaController.Callback {

  public final MediaSessionBridge owner;

  /**
   * Compared with the bridge's activeSessionId using areEqual, so a null tag matches only a null
   * id.
   */
  public final String sessionTag;

  public PlaybackStateListener(MediaSessionBridge owner, String sessionTag) {
    super();
    this.owner = owner;
    this.sessionTag = sessionTag;
  }

  @Override
  public final void onPlaybackStateChanged(PlaybackState state) {
    // Same listening and permission guard as MediaSessionCallback.
    if (!this.owner.listening || this.owner.permissionPending) {
      return;
    }
    String str = this.sessionTag;
    MediaSessionBridge mediaSessionBridge = this.owner;
    // Changes from the session already being tracked are ignored.
    if (Intrinsics.areEqual(str, mediaSessionBridge.activeSessionId)) {
      return;
    }
    mediaSessionBridge.pushStatus(null);
  }
}
