// Stand-in for CameraX's quirk-dependent ProcessingNode step.
package quirkops;

public class QuirkOperation {
  public QuirkOperation(pipeline.QuirkLookup quirks, int kind) {
  }
}
