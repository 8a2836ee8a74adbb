// Stands in for Play Core's review-info request callback (obfuscated name h3.d_2): turns the review
// service's answer into a ReviewInfo on the task.
package h3;

import android.app.PendingIntent;
import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class d_2 {
  public final f_2 manager;
  public final TaskCompletionSource completion;

  public d_2(f_2 manager, TaskCompletionSource completion, TaskCompletionSource sameCompletion) {
    this.manager = manager;
    this.completion = completion;
  }

  /** The service's answer: "confirmation_intent" and "is_review_no_op". */
  public void a(Bundle bundle) {
    f_2.c.e("onGetLaunchReviewFlowInfo", new Object[0]);
    PendingIntent intent = bundle.getParcelable("confirmation_intent");
    boolean noOp = bundle.getBoolean("is_review_no_op", intent == null);
    completion.setResult(new b_2(intent, noOp));
  }
}
