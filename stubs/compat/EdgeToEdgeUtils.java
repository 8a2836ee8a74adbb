// Stand-in for androidx's edge-to-edge helper (the window draws behind the system bars).
package compat;

import android.os.Build;
import android.view.View;
import android.view.Window;

public final class EdgeToEdgeUtils {
    private EdgeToEdgeUtils() {
    }

    /**
     * Unlike androidx's helper, this stub never changes the system bar colors.
     */
    @SuppressWarnings("deprecation")
    public static void enableEdgeToEdge(Window window) {
        if (Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(false);
        } else {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }
}
