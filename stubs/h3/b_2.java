// Stands in for Play Core's ReviewInfo implementation (obfuscated name h3.b_2): q is the flow's
// PendingIntent, r tells that there is no flow to show.
package h3;

import android.app.PendingIntent;

import com.google.android.play.core.review.ReviewInfo;

public final class b_2 extends ReviewInfo {
  public final PendingIntent q;
  public final boolean r;

  public b_2(PendingIntent q, boolean r) {
    this.q = q;
    this.r = r;
  }
}
