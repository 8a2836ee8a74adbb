// Stand-in for audio_service's AudioServicePlugin static state and helpers.
package audio;

import android.os.Bundle;
import android.os.SystemClock;
import java.util.Map;

public final class PluginState {
  /** True once the Dart side listens on the handler channel; until then outgoing calls are queued. */
  public static volatile boolean attached;
  /** Epoch time of boot: Dart sends epoch times, the session wants times since boot. */
  public static long clockOffset = System.currentTimeMillis() - SystemClock.elapsedRealtime();

  private PluginState() {
  }

  public static Long toLong(Object value) {
    return value == null || value instanceof Long ? (Long) value : Long.valueOf(((Integer) value).intValue());
  }

  public static Bundle toBundle(Map map) {
    if (map == null) {
      return null;
    }
    Bundle bundle = new Bundle();
    for (Object key : map.keySet()) {
      String name = (String) key;
      Object value = map.get(key);
      if (value instanceof Integer) {
        bundle.putInt(name, (Integer) value);
      } else if (value instanceof Long) {
        bundle.putLong(name, (Long) value);
      } else if (value instanceof Double) {
        bundle.putDouble(name, (Double) value);
      } else if (value instanceof Boolean) {
        bundle.putBoolean(name, (Boolean) value);
      } else if (value instanceof String) {
        bundle.putString(name, (String) value);
      }
    }
    return bundle;
  }
}
