// Stand-in for CameraX's CaptureNode reader-closing lambda.
package plugins;

public class CloseTask implements Runnable {
  private final imaging.ForwardingImageSource reader;

  public CloseTask(imaging.ForwardingImageSource reader, int kind) {
    this.reader = reader;
  }

  @Override
  public void run() {
  }
}
