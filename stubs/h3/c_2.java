// Stands in for Play Core's review-flow result receiver (obfuscated name h3.c_2): any result ends
// the flow's task with null.
package h3;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public final class c_2 extends ResultReceiver {
  public final g3.c_2 completion;

  public c_2(Handler handler, g3.c_2 completion) {
    super(handler);
    this.completion = completion;
  }

  @Override
  protected void onReceiveResult(int resultCode, Bundle resultData) {
    completion.a.h(null);
  }
}
