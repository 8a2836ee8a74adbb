// Stand-in for CameraX's CameraCaptureCallbacks.createComboCallback.
package listeners;

import pipeline.CameraCaptureCallback;

public final class Listeners {
  private Listeners() {
  }

  public static CameraCaptureCallback combine(CameraCaptureCallback first, CameraCaptureCallback second) {
    // Ignores both callbacks, unlike CameraX's combo callback, which forwards each event to both.
    return new CameraCaptureCallback() {
    };
  }
}
