// Stand-in for CameraX's IoConfig option keys.
package camconfig;

public final class IoConfig {
  public static final Object EXECUTOR = "camerax.core.io.ioExecutor";

  private IoConfig() {
  }
}
