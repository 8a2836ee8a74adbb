// Stands in for Play Core's review service connection (obfuscated name i3.j_2). There is no Play
// Store binder here: requests run on the main thread's handler.
package i3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class j_2 {
  public final Context context;
  private final Handler handler = new Handler(Looper.getMainLooper());

  public j_2(Context context) {
    this.context = context;
  }

  /** The handler that requests are posted to. */
  public Handler a() {
    return handler;
  }
}
