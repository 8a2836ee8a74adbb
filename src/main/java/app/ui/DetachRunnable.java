/*
 * Performs one view action chosen by kind when run. Only kind 23 has an action, asking the input
 * method manager to show the keyboard for the view; any other kind does nothing.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * A view task posted to the view; kind 23 shows the soft keyboard for it.
 */
public final class DetachRunnable implements Runnable {
  public final View view;
  public final int kind;

  public DetachRunnable(View view, int kind) {
    this.view = view;
    this.kind = kind;
  }

  @Override
  public void run() {
    if (kind == 23) {
      InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.showSoftInput(view, 0);
    }
  }
}
