// Stand-in for CameraX's CaptureNode.In.
package plugins;

import android.util.Size;
import java.util.List;

public class CaptureInput {
  public final List formats;
  public pipeline.CameraCaptureCallback cameraCallback;
  public pipeline.CameraCaptureCallback secondaryCallback;
  public pipeline.SurfaceHolder surface;
  public pipeline.SurfaceHolder secondarySurface;
  public pipeline.SurfaceHolder extraSurface;

  /**
   * Keeps only formats, unlike CameraX's CaptureNode.In, which also keeps the size, input format
   * and edges.
   */
  public CaptureInput(Size size, int inputFormat, List formats, boolean customReader, processing.ConsumerSlot captureSlot, processing.ConsumerSlot completionSlot) {
    this.formats = formats;
  }
}
