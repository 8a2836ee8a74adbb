// Stand-in for CameraX's SurfaceEdge.
package processing;

import android.util.Size;

public class SurfaceEdge {
  public static class Spec {
    public Size resolution;
  }

  public Spec spec = new Spec();
  public boolean usesCamera;
  public boolean linked;
  public boolean closed;
  public SurfaceSource provider;

  public void checkNotClosed() {
    if (closed) {
      throw new IllegalStateException("Edge is already closed.");
    }
  }
}
