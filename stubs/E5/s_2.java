// Stands in for Play Core's internal logger (obfuscated name E5.s_2; called members only).
package E5;

import android.util.Log;

import java.util.Locale;

public final class s_2 {
  /** Prefix put before every message. */
  public final String b;

  public s_2(String prefix) {
    this.b = prefix;
  }

  /** Logs an info message under the "PlayCore" tag. */
  public void e(String format, Object[] args) {
    if (Log.isLoggable("PlayCore", Log.INFO)) {
      Log.i("PlayCore", g(b, format, args));
    }
  }

  public static String g(String prefix, String format, Object[] args) {
    String text = args != null && args.length > 0 ? String.format(Locale.US, format, args) : format;
    return prefix + text;
  }
}
