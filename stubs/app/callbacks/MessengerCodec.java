// Stand-in for the camera plugin's pigeon messenger/codec pair (camera_android_camerax).
package app.callbacks;

import io.flutter.plugin.common.BinaryMessenger;

public class MessengerCodec {
  public final BinaryMessenger messenger;

  public MessengerCodec(BinaryMessenger messenger) {
    this.messenger = messenger;
  }
}
