// Stand-in for CameraX's OutConfig/transform parameters of DualSurfaceProcessorNode.
package imaging;

import android.graphics.Rect;
import android.util.Size;

public class OutputTransform {
  public OutputTransform(Size size, Rect cropRect, pipeline.CameraHandle camera, int rotationDegrees, boolean mirroring) {
  }
}
