// Stand-in for CameraX's ImageCaptureConfig/ImageInputConfig option keys.
package pipeline;

public final class ImageKeys {
  public static final Object DUAL_OUTPUT = "camerax.core.imageCapture.outputFormats";
  public static final Object INPUT_FORMAT = "camerax.core.imageCapture.bufferFormat";

  private ImageKeys() {
  }
}
