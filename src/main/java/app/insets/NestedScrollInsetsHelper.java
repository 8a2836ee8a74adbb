/*
 * Chooses a nested-scroll insets implementation once, at construction. API 35 and up wraps the
 * view, while older levels get a ProfileSource built with 9 that never receives the view.
 */
package app.insets;

import android.os.Build;

import androidx.core.widget.NestedScrollView;

import app.platform.ProfileSource;

public final class NestedScrollInsetsHelper {
    public final NestedScrollInsetsImpl impl;

    public NestedScrollInsetsHelper(NestedScrollView view) {
        NestedScrollInsetsImpl created;
        if (Build.VERSION.SDK_INT >= 35) {
            created = new NestedScrollInsetsImpl35(view);
        } else {
            created = new ProfileSource(9);
        }
        this.impl = created;
    }
}
