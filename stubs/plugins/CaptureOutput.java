// Stand-in for CameraX's CaptureNode.Out.
package plugins;

import java.util.List;

public class CaptureOutput {
  public CaptureOutput(processing.ConsumerSlot inputSlot, processing.ConsumerSlot requestSlot, int inputFormat, List formats) {
  }
}
