// Stand-in for CameraX's CaptureConfig.Builder.
package pipeline;

public class CaptureConfigBuilder {
  /**
   * Returns the builder itself, not a new CaptureConfig as in CameraX.
   */
  public Object build() {
    return this;
  }
}
