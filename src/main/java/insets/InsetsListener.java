/*
 * Sets the view's padding from the window insets it receives. Every call sets all four sides from
 * the current insets, so a later change in insets replaces the earlier padding rather than adding
 * to it.
 */
package insets;

import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.OnApplyWindowInsetsListener;

/**
 * Kind 12 (the web sign-in screen): pads the root view by the system window insets (the bars),
 * so its content stays clear of them while the window draws edge to edge.
 */
public final class InsetsListener implements OnApplyWindowInsetsListener {
    public final int kind;

    public InsetsListener(int kind) {
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("deprecation")
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        // Returning the insets unconsumed leaves them for the view's children.
        return insets;
    }
}
