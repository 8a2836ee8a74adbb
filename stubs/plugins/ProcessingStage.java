// Stand-in for CameraX's ProcessingNode (the capture post-processing steps).
package plugins;

import android.hardware.camera2.CameraCharacteristics;
import java.util.concurrent.Executor;

public class ProcessingStage {
  public final Executor executor;
  public pipeline.QuirkLookup quirks = new pipeline.QuirkLookup();
  public boolean needsYuvOperation;
  public Object captureOutput;
  public Object inputConversion;
  public Object quirkOperation;
  public Object outputConversion;
  public Object fileOperation;
  public Object bitmapOperation;
  public Object encodeOperation;
  public Object finalEncodeOperation;
  public Object yuvFileOperation;

  /**
   * Ignores characteristics, so quirks stay empty, unlike CameraX's ProcessingNode, which derives
   * its quirks from them.
   */
  public ProcessingStage(Executor executor, CameraCharacteristics characteristics) {
    this.executor = executor;
  }
}
