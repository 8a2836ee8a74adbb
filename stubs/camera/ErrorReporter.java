// Stand-in for the camera plugin's error reporter (camera_android_camerax).
package camera;

import android.os.Handler;
import android.os.Looper;

public class ErrorReporter {
  public static class Host {
    public Handler runner = new Handler(Looper.getMainLooper());
  }

  public Host host = new Host();
}
