// Stand-in for CameraX's ImageReaderProxy.
package pipeline;

import android.view.Surface;
import java.util.concurrent.Executor;

public interface ImageReaderSource {
  Surface getSurface();

  void setListener(Object listener, Executor executor);
}
