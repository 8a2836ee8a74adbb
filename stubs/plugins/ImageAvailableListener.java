// Stand-in for CameraX's CaptureNode image-available listener lambda.
package plugins;

public class ImageAvailableListener {
  public ImageAvailableListener(app.tasks.CaptureStage stage, int kind) {
  }
}
