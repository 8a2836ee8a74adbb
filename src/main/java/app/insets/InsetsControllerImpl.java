/*
 * Sets light status and navigation bar appearance and immersive-sticky hiding for a window,
 * picking a strategy by the type given at construction. Type 0 edits window flags and the decor
 * view's system UI visibility bits. Other types edit those bits directly when a window is held, or
 * otherwise call the platform insets controller kept in controller. addSystemUiFlags and
 * clearSystemUiFlags are the shared bit helpers, and both dereference window, so they need it
 * non-null.
 */
package app.insets;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowInsetsController;

import app.common.CallbackHolder;

public class InsetsControllerImpl {
    public final Window window;
    /**
     * Holds either the callback holder or, for type 1, the window's platform insets controller;
     * the controller branches below cast it to WindowInsetsController.
     */
    public final Object controller;
    public final int type;

    public InsetsControllerImpl(Window window, CallbackHolder callbackHolder, int version) {
        this.type = version;
        switch (version) {
            case 0: {
                this.window = window;
                this.controller = callbackHolder;
                break;
            }
            case 1: {
                controller = window.getInsetsController();
                this.window = window;
                break;
            }
            default: {
                this.window = window;
                this.controller = callbackHolder;
                break;
            }
        }
    }

    /**
     * Only type 1 acts. With a window it toggles SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR; otherwise it
     * uses the controller's light navigation appearance.
     */
    public void setAppearanceLightNavigationBars(boolean isLight) {
        switch (this.type) {
            case 1: {
                if (this.window != null) {
                    if (isLight) {
                        final View decorView = this.window.getDecorView();
                        // ORs the flag into the current bits so the other visibility flags stay
                        // set.
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | decorView.getSystemUiVisibility());
                    } else {
                        this.clearSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                    }
                } else {
                    WindowInsetsController windowInsetsController = (WindowInsetsController) this.controller;
                    if (isLight) {
                        windowInsetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
                    } else {
                        // clearAppearance passes 0 as the appearance with this bit as the mask,
                        // turning off only this bit.
                        WindowInsetsControllerHelper.clearAppearance(windowInsetsController, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
                    }
                }
                return;
            }
            default: {
                return;
            }
        }
    }

    public final void setLightNavigationBarsFlag(boolean isLight) {
    }

    /**
     * Type 0 follows the same steps as the API 28 navigation override, but for the status bar: it
     * clears the translucent status flag and requests bar backgrounds before setting the light
     * bit. Other types use the window's visibility bits if a window is held, or the controller
     * otherwise.
     */
    public void setAppearanceLightStatusBars(boolean isLight) {
        switch (this.type) {
            case 0: {
                if (isLight) {
                    final Window window = this.window;
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    this.addSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    this.clearSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                return;
            }
            default: {
                if (this.window != null) {
                    if (isLight) {
                        final View decorView = this.window.getDecorView();
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | decorView.getSystemUiVisibility());
                    } else {
                        this.clearSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    }
                } else {
                    WindowInsetsController windowInsetsController = (WindowInsetsController) this.controller;
                    if (isLight) {
                        windowInsetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                    } else {
                        WindowInsetsControllerHelper.clearAppearance(windowInsetsController, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                    }
                }
            }
        }
    }

    /**
     * With a window, both branches tag the decor view under key 356039078 with value 2, clear the
     * plain immersive bit and then set the sticky one, so only sticky is left. With no window, the
     * default branch only sets the controller's bar behavior to show transient bars by swipe.
     */
    public void hide() {
        switch (this.type) {
            case 0: {
                this.window.getDecorView().setTag(356039078, 2);
                this.clearSystemUiFlags(View.SYSTEM_UI_FLAG_IMMERSIVE);
                this.addSystemUiFlags(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                break;
            }
            default: {
                if (this.window != null) {
                    this.window.getDecorView().setTag(356039078, 2);
                    this.clearSystemUiFlags(View.SYSTEM_UI_FLAG_IMMERSIVE);
                    final View decorView = this.window.getDecorView();
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | decorView.getSystemUiVisibility());
                    return;
                }
                WindowInsetsControllerHelper.setBehaviorTouchSecondary((WindowInsetsController) this.controller);
            }
        }
    }

    /**
     * ORs flags into the decor view's system UI visibility, so repeating a call changes nothing.
     * Example: bits 0b0100 with flags 0b0010 become 0b0110.
     */
    public void addSystemUiFlags(int flags) {
        final View decorView = this.window.getDecorView();
        decorView.setSystemUiVisibility(flags | decorView.getSystemUiVisibility());
    }

    /**
     * Clears flags by ANDing the visibility with their complement; both branches do the same.
     * Example: bits 0b0110 with flags 0b0010 become 0b0100, and flags that were not set leave the
     * bits unchanged.
     */
    public final void clearSystemUiFlags(int flags) {
        switch (this.type) {
            case 0: {
                final View decorView = this.window.getDecorView();
                decorView.setSystemUiVisibility(~flags & decorView.getSystemUiVisibility());
                break;
            }
            default: {
                final View decorView2 = this.window.getDecorView();
                decorView2.setSystemUiVisibility(~flags & decorView2.getSystemUiVisibility());
                break;
            }
        }
    }
}
