// Stand-in for CameraX's CaptureNode consumer lambdas.
package plugins;

public class CaptureConsumer {
  public CaptureConsumer(app.tasks.CaptureStage stage, int kind) {
  }
}
