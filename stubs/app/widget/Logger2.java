// Stands in for CameraX's Logger (called members only).
package app.widget;

import android.util.Log;

public final class Logger2 {
  private Logger2() {}

  public static void debug(String tag, String message) {
    // The tag goes to Log.isLoggable untrimmed, unlike CameraX's Logger, which shortens long tags
    // on older Android versions. On API 25 and below, isLoggable throws IllegalArgumentException
    // for tags longer than 23 characters.
    if (Log.isLoggable(tag, Log.DEBUG)) {
      Log.d(tag, message);
    }
  }
}
