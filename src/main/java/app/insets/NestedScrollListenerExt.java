/*
 * Adds a scroll callback that also takes a consumed array beside the consumed and unconsumed
 * distances.
 */
package app.insets;

import androidx.core.widget.NestedScrollView;

public interface NestedScrollListenerExt extends NestedScrollListener {
    void onNestedScrollExt(NestedScrollView target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed);
}
