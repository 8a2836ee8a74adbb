// Stand-in for CameraX's ImmediateSurface.
package pipeline;

import android.util.Size;
import android.view.Surface;

public class FixedSurface extends SurfaceHolder {
  /**
   * Arguments are dropped; CameraX's ImmediateSurface keeps the surface it is given.
   */
  public FixedSurface(Surface surface, Size size, int format) {
  }
}
