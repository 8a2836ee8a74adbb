/*
 * Base insets implementation held by a WindowInsetsCompat. It reports no insets, no cutout, no
 * bounding or safe rects and nothing consumed, ignores every setter and attach hook, and answers
 * inset with the shared CONSUMED value. Subclasses can override these. The gesture and mandatory
 * getters all route through getSystemWindowInsets, so overriding that one method changes all four.
 * equals and hashCode use the same five derived values, so impls that report alike are equal
 * whatever their class.
 */
package app.insets;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import app.graphics.InsetsValue;

public class InsetsImpl {
    public final WindowInsetsCompat insets;
    public static final WindowInsetsCompat CONSUMED;

    public InsetsImpl(WindowInsetsCompat insets) {
        this.insets = insets;
    }

    /**
     * getInsets, getStableInsets and getInsetsIgnoringVisibility all return the wrapped object
     * unchanged here.
     */
    public WindowInsetsCompat getInsets() {
        return this.insets;
    }

    public WindowInsetsCompat getStableInsets() {
        return this.insets;
    }

    public WindowInsetsCompat getInsetsIgnoringVisibility() {
        return this.insets;
    }

    public InsetsValue getInsetsForType(int i) {
        return InsetsValue.NONE;
    }

    public void setInsetsArray(InsetsValue[] insetsValueArr) {
    }

    public void setStableInsets(InsetsValue insetsValue) {
    }

    public void setRootInsets(WindowInsetsCompat windowInsetsCompat) {
    }

    public void onViewAttached(View view) {
    }

    public void onRootViewAttached(View view) {
    }

    public void onAttachedToWindow() {
    }

    public boolean isConsumedTop() {
        return false;
    }

    public boolean isConsumedBottom() {
        return false;
    }

    public boolean isVisibleAt(int type) {
        return true;
    }

    public void setAnimationBounds(WindowBarsState runningAnimation) {
    }

    /**
     * Ignores all four amounts and returns the shared CONSUMED insets.
     */
    public WindowInsetsCompat inset(int l, int t, int r, int b) {
        return InsetsImpl.CONSUMED;
    }

    public void setSystemUiVisibility(int vis) {
    }

    public void setBoundingRectsArray(Rect[][] rectArrayArr) {
    }

    public void setSafeInsetRectsArray(Rect[][] rectArrayArr) {
    }

    /**
     * Both rect getters ignore gravity and return the shared immutable empty list, so callers must
     * not add to it.
     */
    public List<Rect> getBoundingRects(int gravity) {
        return Collections.EMPTY_LIST;
    }

    public List<Rect> getSafeInsetRects(int gravity) {
        return Collections.EMPTY_LIST;
    }

    public DisplayCutoutCompat getDisplayCutout() {
        return null;
    }

    public InsetsValue getMandatorySystemGestureInsets() {
        return getSystemWindowInsets();
    }

    public InsetsValue getSystemGestureInsets() {
        return getSystemWindowInsets();
    }

    public InsetsValue getSystemWindowInsets() {
        return InsetsValue.NONE;
    }

    public InsetsValue getMandatoryInsets() {
        return getSystemWindowInsets();
    }

    public InsetsValue getTappableElementInsets() {
        return InsetsValue.NONE;
    }

    static {
        // Builds the consumed insets with the builder matching the running API level.
        int i = Build.VERSION.SDK_INT;
        // Each getter in the chain is called on the impl of the previous result. In this base
        // class each returns its wrapped object, so the chain ends at the built insets; a subclass
        // that overrides a getter can change the result at that step.
        CONSUMED = (i >= 36 ? new InsetsImpl36()
                : i >= 35 ? new InsetsImpl35()
                : i >= 34 ? new InsetsImpl34()
                : i >= 31 ? new InsetsImpl31()
                : i >= 30 ? new InsetsImpl30()
                : i >= 29 ? new InsetsImpl29() : new InsetsImplBase())
                .build()
                .impl.getInsets()
                .impl.getStableInsets()
                .impl.getInsetsIgnoringVisibility();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof InsetsImpl)) return false;
        final InsetsImpl insetsImpl = (InsetsImpl) o;
        return this.isConsumedTop() == insetsImpl.isConsumedTop() &&
                this.isConsumedBottom() == insetsImpl.isConsumedBottom() &&
                Objects.equals(this.getSystemWindowInsets(), insetsImpl.getSystemWindowInsets()) &&
                Objects.equals(this.getTappableElementInsets(), insetsImpl.getTappableElementInsets()) &&
                Objects.equals(this.getDisplayCutout(), insetsImpl.getDisplayCutout());
    }

    @Override
    public int hashCode() {
        // Hashes the same five values that equals compares, so equal impls get equal hashes.
        return Objects.hash(this.isConsumedTop(), this.isConsumedBottom(), this.getSystemWindowInsets(), this.getTappableElementInsets(), this.getDisplayCutout());
    }
}
