// Stand-in for androidx.core ServiceCompat.startForeground (with a service type) under an obfuscated name.
package m0;

import android.app.Notification;
import android.app.Service;

/** The app's outlined foreground start of the workout service (ServiceCompat.startForeground, API 29+). */
public final class c_2 {
  private c_2() {}

  /** Starts or updates the foreground notification 6205 with the given service type. */
  public static void s(Service service, Notification notification, int type) {
    service.startForeground(6205, notification, type);
  }
}
