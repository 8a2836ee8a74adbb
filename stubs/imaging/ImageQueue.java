// Stand-in for CameraX's MetadataImageReader.
package imaging;

import android.view.Surface;
import java.util.concurrent.Executor;

public class ImageQueue implements pipeline.ImageReaderSource {
  public pipeline.CameraCaptureCallback captureCallback = new pipeline.CameraCaptureCallback() {
  };

  public ImageQueue(int width, int height, int format, int maxImages) {
  }

  @Override
  public Surface getSurface() {
    return null;
  }

  @Override
  public void setListener(Object listener, Executor executor) {
  }
}
