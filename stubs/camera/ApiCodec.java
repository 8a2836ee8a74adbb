// Stand-in for the camera plugin's pigeon codec wrapper (camera_android_camerax).
package camera;

public class ApiCodec {
  public final app.callbacks.MessengerCodec messengerCodec;

  public ApiCodec(app.callbacks.MessengerCodec messengerCodec, int kind) {
    this.messengerCodec = messengerCodec;
  }
}
