// Stand-in for CameraX's surface-to-output transform function of DualSurfaceProcessorNode.
package processing;

public class LinkFunction {
  public LinkFunction(SurfaceEdge edge, SurfaceSource source, int format, imaging.OutputTransform primary, imaging.OutputTransform secondary) {
  }
}
