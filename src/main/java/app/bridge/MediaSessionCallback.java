/*
 * Media session callback that forwards changes to its MediaSessionBridge, which pushes its status
 * only while it is listening and no permission request is pending.
 */
package app.bridge;

import android.media.MediaMetadata;
import android.support.v4.media.MediaMetadataCompat;

public final class MediaSessionCallback extends android.support.v4.media.session.g_2 {

  public final MediaSessionBridge owner;

  public MediaSessionCallback(MediaSessionBridge owner) {
    super();
    this.owner = owner;
  }

  @Override
  public final void a(MediaMetadataCompat metadata) {
    // Events that arrive before listening starts or during a permission request are dropped
    // entirely, with no metadata update and no push.
    MediaSessionBridge bridge = this.owner;
    if (!bridge.listening || bridge.permissionPending) {
      return;
    }
    // Null metadata keeps the previously stored metadata but still triggers a status push.
    MediaMetadata frameworkMetadata = metadata != null ? metadata.getMediaMetadata() : null;
    if ((frameworkMetadata != null ? frameworkMetadata : null) != null) {
      this.owner.lastMetadata = frameworkMetadata;
      // Cleared whenever the metadata is replaced, so no cached bitmap identity outlives the
      // metadata it came from.
      this.owner.bitmapIdentityCache = null;
    }
    this.owner.pushStatus(null);
  }

  @Override
  public final void b() {
    MediaSessionBridge bridge = this.owner;
    if (bridge.listening && !bridge.permissionPending) {
      bridge.pushStatus(null);
    }
  }

  @Override
  public final void c() {
    MediaSessionBridge bridge = this.owner;
    if (bridge.listening && !bridge.permissionPending) {
      bridge.pushStatus(null);
    }
  }

  @Override
  public final void d() {
    MediaSessionBridge bridge = this.owner;
    if (bridge.listening && !bridge.permissionPending) {
      bridge.pushStatus(null);
    }
  }
}
