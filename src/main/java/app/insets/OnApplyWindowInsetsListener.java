/*
 * Takes a view and its insets and returns a WindowInsetsCompat.
 */
package app.insets;

import android.view.View;

public interface OnApplyWindowInsetsListener {
    WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat);
}
