// Stand-in for CameraX's CaptureNode capture-callback lambda.
package plugins;

public class CaptureCallbackAdapter implements pipeline.CameraCaptureCallback {
  public CaptureCallbackAdapter(app.tasks.CaptureStage stage, int kind) {
  }
}
