// Stand-in for the camera plugin's ImageCapture result helpers (camera_android_camerax).
package camera;

public final class CaptureReplies {
  private CaptureReplies() {
  }

  public static void error(Throwable error, Reply reply) {
  }
}
