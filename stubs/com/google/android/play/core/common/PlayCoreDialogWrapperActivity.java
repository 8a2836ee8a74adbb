// Stands in for Play Core's PlayCoreDialogWrapperActivity: shows no dialog and reports the flow as done.
package com.google.android.play.core.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

public class PlayCoreDialogWrapperActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ResultReceiver receiver = getIntent().getParcelableExtra("result_receiver");
    if (receiver != null) {
      receiver.send(0, new Bundle());
    }
    finish();
  }
}
