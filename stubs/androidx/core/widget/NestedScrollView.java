// Stand-in for androidx core's NestedScrollView (an AAR); used as a type only.
package androidx.core.widget;

/**
 * A plain FrameLayout with no scrolling, unlike androidx.core's NestedScrollView.
 */
public class NestedScrollView extends android.widget.FrameLayout {
    public NestedScrollView(android.content.Context context) {
        super(context);
    }
}
