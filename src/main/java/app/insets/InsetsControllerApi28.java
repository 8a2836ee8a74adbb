/*
 * Overrides the navigation-bar light appearance with window flags and decor-view system UI
 * visibility bits instead of the base type switch.
 */
package app.insets;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.common.CallbackHolder;

public final class InsetsControllerApi28 extends InsetsControllerImpl {
    public InsetsControllerApi28(Window window, CallbackHolder callbackHolder, int n) {
        super(window, callbackHolder, n);
    }

    @Override
    public final void setAppearanceLightNavigationBars(boolean isLight) {
        if (isLight) {
            final Window window = this.window;
            // The light flag only takes effect when the window draws its own bar background and
            // the bar isn't translucent, so both window flags are set first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            this.addSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        } else {
            this.clearSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }
}
