// Stand-in for CameraX's CameraXExecutors.
package threads;

import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.Executor;

public final class CameraExecutors {
  private static final executors.DefaultExecutor IO = new executors.DefaultExecutor();

  private CameraExecutors() {
  }

  public static executors.DefaultExecutor ioExecutor() {
    return IO;
  }

  /**
   * Builds a new plain Executor on every call, unlike CameraX, which returns one shared
   * ScheduledExecutorService.
   */
  public static Executor mainThreadExecutor() {
    Handler handler = new Handler(Looper.getMainLooper());
    return handler::post;
  }
}
