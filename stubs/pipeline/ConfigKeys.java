// Stand-in for CameraX's UseCaseConfig option keys.
package pipeline;

public final class ConfigKeys {
  public static final Object OPTION_UNPACKER = "camerax.core.useCase.captureConfigUnpacker";

  private ConfigKeys() {
  }
}
