/*
 * Wraps platform WindowInsets in an InsetsImpl chosen from the running API level, and delegates
 * equality and hashing to that impl. dispatchWindowInsets builds a wrapper and, for an attached
 * view, feeds it root insets, the root view and system UI visibility. CONSUMED is picked once, at
 * class load, from the per-version consumed values.
 */
package app.insets;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import java.util.Objects;
import java.util.WeakHashMap;

import app.graphics.InsetsValue;

public final class WindowInsetsCompat {
    public static WindowInsetsCompat CONSUMED;
    public final InsetsImpl impl;

    public WindowInsetsCompat(WindowInsets insets) {
        InsetsImpl created;
        if (Build.VERSION.SDK_INT >= 35) {
            created = new WindowInsetsImpl35(this, insets);
        } else if (Build.VERSION.SDK_INT >= 34) {
            created = new WindowInsetsImpl34(this, insets);
        } else if (Build.VERSION.SDK_INT >= 31) {
            created = new WindowInsetsImpl31(this, insets);
        } else if (Build.VERSION.SDK_INT >= 30) {
            created = new WindowInsetsImpl30(this, insets);
        } else if (Build.VERSION.SDK_INT >= 29) {
            created = new WindowInsetsImpl29(this, insets);
        } else if (Build.VERSION.SDK_INT >= 28) {
            created = new WindowInsetsImpl28(this, insets);
        } else {
            created = new WindowInsetsImplBase(this, insets);
        }
        this.impl = created;
    }

    /**
     * Shrinks each side by the given amount, clamping at zero, and returns the same instance when
     * no side changes. Example: (10, 20, 10, 30) minus (5, 25, 0, 10) gives (5, 0, 10, 20);
     * subtracting zeros returns insets itself.
     */
    public static InsetsValue subtract(InsetsValue insets, int l, int t, int r, int b) {
        int nl = Math.max(0, insets.left - l);
        int nt = Math.max(0, insets.top - t);
        int nr = Math.max(0, insets.right - r);
        int nb = Math.max(0, insets.bottom - b);
        if (nl == insets.left && nt == insets.top && nr == insets.right && nb == insets.bottom) {
            return insets;
        }
        return InsetsValue.of(nl, nt, nr, nb);
    }

    public static WindowInsetsCompat dispatchWindowInsets(WindowInsets insets, View target) {
        // requireNonNull throws NullPointerException on null insets before any wrapper exists; a
        // null or detached target then gets the bare wrapper.
        WindowInsetsCompat result = new WindowInsetsCompat(Objects.requireNonNull(insets));
        if (target != null && target.isAttachedToWindow()) {
            WeakHashMap views = ViewRegistry.map;
            // Root insets go in before the attach hooks and system UI visibility, and both attach
            // hooks receive the root view, not the target; the base InsetsImpl ignores all five
            // calls.
            result.impl.setRootInsets(RootInsetsHelper.getRootWindowInsets(target));
            InsetsImpl impl = result.impl;
            View rootView = target.getRootView();
            impl.onRootViewAttached(rootView);
            result.impl.onViewAttached(rootView);
            result.impl.onAttachedToWindow();
            result.impl.setSystemUiVisibility(target.getWindowSystemUiVisibility());
        }
        return result;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof WindowInsetsCompat)) return false;
        final WindowInsetsCompat windowInsetsCompat = (WindowInsetsCompat) o;
        return Objects.equals(this.impl, windowInsetsCompat.impl);
    }

    @Override
    public final int hashCode() {
        InsetsImpl current;
        // A null impl hashes to 0, matching Objects.equals, which treats two null impls as equal.
        if ((current = this.impl) == null) {
            return 0;
        }
        return current.hashCode();
    }

    public final WindowInsets toWindowInsets() {
        // Only an InsetsImpl28 carries a platform object; any other impl yields null.
        if (this.impl instanceof InsetsImpl28) {
            return ((InsetsImpl28) this.impl).windowInsets;
        }
        return null;
    }

    static {
        WindowInsetsCompat windowInsetsCompat;
        // API 31 to 33 share the API 30 value, and 29 and below fall back to InsetsImpl.CONSUMED.
        if (Build.VERSION.SDK_INT >= 34) {
            windowInsetsCompat = WindowInsetsImpl34.CONSUMED;
        } else if (Build.VERSION.SDK_INT >= 30) {
            windowInsetsCompat = WindowInsetsImpl30.CONSUMED;
        } else {
            windowInsetsCompat = InsetsImpl.CONSUMED;
        }
        CONSUMED = windowInsetsCompat;
    }

    public WindowInsetsCompat() {
        this.impl = new InsetsImpl(this);
    }
}
