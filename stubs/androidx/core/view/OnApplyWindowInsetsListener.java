// Stand-in for androidx.core's OnApplyWindowInsetsListener, over the platform WindowInsets.
package androidx.core.view;

import android.view.View;
import android.view.WindowInsets;

public interface OnApplyWindowInsetsListener {
    /**
     * Takes and returns the platform WindowInsets here, where androidx.core's listener uses
     * WindowInsetsCompat.
     */
    WindowInsets onApplyWindowInsets(View view, WindowInsets insets);
}
