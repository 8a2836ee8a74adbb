// Stand-in for CameraX's TargetConfig option keys.
package camconfig;

public final class TargetConfig {
  public static final Object TARGET_NAME = "camerax.core.target.name";

  private TargetConfig() {
  }
}
