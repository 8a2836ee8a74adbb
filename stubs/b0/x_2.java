// Stands in for Play Core's ReviewManager implementation (obfuscated name b0.x_2): r is the review
// service wrapper, s the main-thread handler for the flow's result receiver.
package b0;

import android.os.Handler;
import android.os.Looper;

public final class x_2 {
  public final Object r;
  public final Object s;

  public x_2(h3.f_2 service) {
    this.r = service;
    this.s = new Handler(Looper.getMainLooper());
  }
}
