// Stand-in for CameraX's SurfaceEdge.SettableSurface (surface provider).
package processing;

public class SurfaceSource {
  /**
   * Returns null where CameraX gives a future for the surface.
   */
  public Object surfaceFuture() {
    return null;
  }
}
