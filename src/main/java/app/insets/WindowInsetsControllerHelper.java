/*
 * Thin static wrappers over the platform WindowInsetsController and WindowInsets.Builder calls.
 */
package app.insets;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

public abstract class WindowInsetsControllerHelper {
    public static void setInsets(WindowInsets.Builder builder, int i, Insets insets2) {
        builder.setInsets(i, insets2);
    }

    public static void setBehaviorTouchSecondary(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    /**
     * Passing 0 as the appearance with i as the mask turns off exactly the bits in i.
     */
    public static void clearAppearance(WindowInsetsController windowInsetsController, int i) {
        windowInsetsController.setSystemBarsAppearance(0, i);
    }

    /**
     * Both light setters fix the mask (16 here, 8 below), so only that bit follows the appearance
     * passed in.
     */
    public static void setLightNavigationBars(WindowInsetsController windowInsetsController, int i) {
        windowInsetsController.setSystemBarsAppearance(i, 16);
    }

    public static void setLightStatusBars(WindowInsetsController windowInsetsController, int i) {
        windowInsetsController.setSystemBarsAppearance(i, 8);
    }
}
