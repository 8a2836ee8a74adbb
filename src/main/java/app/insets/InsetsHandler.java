/*
 * Holds the view whose insets controller shows and hides the keyboard; the view can be replaced,
 * while kind is fixed.
 */
package app.insets;

import android.view.View;

/**
 * The API 30+ keyboard controller that PlatformAdapter wraps: it holds the view whose window
 * insets controller shows and hides the IME.
 */
public final class InsetsHandler {
  public final int kind;
  public View view;

  public InsetsHandler(View view, int kind) {
    this.view = view;
    this.kind = kind;
  }
}
