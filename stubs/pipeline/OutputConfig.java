// Stand-in for CameraX's SessionConfig.OutputConfig (AutoValue).
package pipeline;

import java.util.List;

public class OutputConfig {
  public final SurfaceHolder surface;
  public final List sharedSurfaces;
  public final Integer mirrorMode;
  public final Integer surfaceGroupId;
  public final imaging.ColorRange dynamicRange;

  /**
   * No null checks here, unlike CameraX's AutoValue class, which rejects a null surface or
   * shared-surface list.
   */
  public OutputConfig(SurfaceHolder surface, List sharedSurfaces, Integer mirrorMode, Integer surfaceGroupId, imaging.ColorRange dynamicRange) {
    this.surface = surface;
    this.sharedSurfaces = sharedSurfaces;
    this.mirrorMode = mirrorMode;
    this.surfaceGroupId = surfaceGroupId;
    this.dynamicRange = dynamicRange;
  }
}
