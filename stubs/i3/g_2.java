// Stands in for Play Core's review-info request (obfuscated name i3.g_2). With no review service to
// ask, it answers a review info that has no flow to show.
package i3;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class g_2 implements Runnable {
  public final j_2 service;
  public final TaskCompletionSource completion;
  public final h3.d_2 callback;

  public g_2(j_2 service, TaskCompletionSource completion, TaskCompletionSource sameCompletion, h3.d_2 callback) {
    this.service = service;
    this.completion = completion;
    this.callback = callback;
  }

  @Override
  public void run() {
    Bundle answer = new Bundle();
    answer.putBoolean("is_review_no_op", true);
    callback.a(answer);
  }
}
