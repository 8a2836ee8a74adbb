// Stand-in for the camera plugin's ImageCapture result helpers (camera_android_camerax).
package camera;

import io.flutter.plugin.common.BasicMessageChannel;

public final class CaptureReplies {
  private CaptureReplies() {
  }

  public static void error(Throwable error, BasicMessageChannel.Reply<Object> reply) {
  }
}
