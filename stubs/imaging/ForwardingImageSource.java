// Stand-in for CameraX's SafeCloseImageReaderProxy.
package imaging;

public class ForwardingImageSource {
  public final pipeline.ImageReaderSource source;

  public ForwardingImageSource(pipeline.ImageReaderSource source) {
    this.source = source;
  }
}
