// Stand-in for androidx.core's ViewCompat (the insets listener it sets on a view).
package androidx.core.view;

import android.view.View;

public final class ViewCompat {
    private ViewCompat() {
    }

    public static void setOnApplyWindowInsetsListener(View view, OnApplyWindowInsetsListener listener) {
        // Sets the listener straight on the view with platform insets; androidx.core hands them on
        // as WindowInsetsCompat.
        view.setOnApplyWindowInsetsListener(listener == null ? null : listener::onApplyWindowInsets);
    }
}
