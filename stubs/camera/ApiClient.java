// Stand-in for the camera plugin's pigeon instance manager / API client (camera_android_camerax).
package camera;

public class ApiClient {
  public final ApiCodec codec;

  public ApiClient(ApiCodec codec, byte marker) {
    this.codec = codec;
  }
}
