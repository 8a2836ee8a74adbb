// Stands in for Play Core's review-flow result receiver (obfuscated name h3.c_2): any result ends
// the flow's task with null.
package h3;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class c_2 extends ResultReceiver {
  public final TaskCompletionSource completion;

  public c_2(Handler handler, TaskCompletionSource completion) {
    super(handler);
    this.completion = completion;
  }

  @Override
  protected void onReceiveResult(int resultCode, Bundle resultData) {
    completion.setResult(null);
  }
}
