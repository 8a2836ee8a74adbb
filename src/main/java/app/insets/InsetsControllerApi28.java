package app.insets;

import android.view.Window;

import app.common.CallbackHolder;

/**
 * Light navigation bars through window flags and the decor view.
 */
public final class InsetsControllerApi28 extends InsetsControllerImpl {
    public InsetsControllerApi28(Window window, CallbackHolder callbackHolder, int n) {
        super(window, callbackHolder, n);
    }

    @Override
    public final void setAppearanceLightNavigationBars(boolean isLight) {
        // Clears translucent navigation and enables bar backgrounds first, because the light flag
        // needs a system-drawn background.
        if (isLight) {
            final Window window = this.window;
            window.clearFlags(0x8000000);
            window.addFlags(0x80000000);
            this.addSystemUiFlags(0x10);
        } else {
            this.clearSystemUiFlags(0x10);
        }
    }
}
