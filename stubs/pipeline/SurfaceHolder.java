// Stand-in for CameraX's DeferrableSurface.
package pipeline;

public class SurfaceHolder {
  public Object terminationFuture;

  /**
   * Does nothing, unlike CameraX's DeferrableSurface, which marks itself closed.
   */
  public void close() {
  }
}
