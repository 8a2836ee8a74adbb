/*
 * Routes light-bar appearance and hide to the platform insets controller in controller, which must
 * be a WindowInsetsController; the base constructor fetches one from the window only when n is 1.
 */
package app.insets;

import android.view.Window;
import android.view.WindowInsetsController;

import app.common.CallbackHolder;

public final class InsetsControllerApi30 extends InsetsControllerImpl {
    public InsetsControllerApi30(Window window, CallbackHolder callbackHolder, int n) {
        super(window, callbackHolder, n);
    }

    @Override
    public final void setAppearanceLightNavigationBars(boolean isLight) {
        // The helper always masks with 16, so passing 16 or 0 sets or clears just that bit.
        WindowInsetsControllerHelper.setLightNavigationBars((WindowInsetsController) this.controller, isLight ? 16 : 0);
    }

    @Override
    public final void setAppearanceLightStatusBars(boolean isLight) {
        WindowInsetsControllerHelper.setLightStatusBars((WindowInsetsController) this.controller, isLight ? 8 : 0);
    }

    @Override
    public final void hide() {
        WindowInsetsControllerHelper.setBehaviorTouchSecondary((WindowInsetsController) this.controller);
    }
}
