// Stand-in for the camera plugin's pigeon messenger/codec pair (camera_android_camerax).
package app.callbacks;

public class MessengerCodec {
  public final messaging.Messenger messenger;

  public MessengerCodec(messaging.Messenger messenger) {
    this.messenger = messenger;
  }
}
