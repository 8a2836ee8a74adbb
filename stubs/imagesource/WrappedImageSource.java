// Stand-in for CameraX's AndroidImageReaderProxy.
package imagesource;

import android.view.Surface;
import java.util.concurrent.Executor;

public class WrappedImageSource implements pipeline.ImageReaderSource {
  public WrappedImageSource(encoding.ReaderHandle reader, int maxImages) {
  }

  @Override
  public Surface getSurface() {
    // Always null. CameraX's AndroidImageReaderProxy returns the wrapped ImageReader's surface.
    return null;
  }

  @Override
  public void setListener(Object listener, Executor executor) {
  }
}
