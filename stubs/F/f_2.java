// Stand-in for androidx.core's WindowCompat helpers (setDecorFitsSystemWindows(false)) under an obfuscated name.
package F;

import android.view.Window;

public final class f_2 {
    private f_2() {
    }

    // API 35: the window is drawn edge to edge.
    public static void g(Window window) {
        window.setDecorFitsSystemWindows(false);
    }

    // API 30 to 34: the same through the window's own call.
    public static void f(Window window) {
        window.setDecorFitsSystemWindows(false);
    }
}
