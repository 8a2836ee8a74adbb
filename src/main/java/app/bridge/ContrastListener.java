/*
 * Forwards system contrast changes to an event sink as a map with supported set to true and the
 * current contrast, but only while its token is still the activity's pendingResult.
 */
package app.bridge;

import android.app.UiModeManager;

import com.lordatix.ultrapod.MainActivity;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class ContrastListener implements UiModeManager.ContrastChangeListener {
    public final T4.h_2 listener;
    public final UiModeManager manager;
    public final Object token;
    public final MainActivity activity;

    public ContrastListener(MainActivity mainActivity, Object obj, T4.h_2 eventSink, UiModeManager uiModeManager) {
        this.activity = mainActivity;
        this.token = obj;
        this.listener = eventSink;
        this.manager = uiModeManager;
    }

    @Override
    public final void onContrastChanged(float f) {
        MainActivity mainActivity = this.activity;
        Object obj = this.token;
        T4.h_2 eventSink = this.listener;
        UiModeManager uiModeManager = this.manager;
        // Compared by identity: once the activity holds a different pendingResult, this listener
        // stops emitting even if it is still registered.
        if (mainActivity.pendingResult == obj) {
            eventSink.a(MapsKt.mapOf(new Pair("supported", Boolean.TRUE), new Pair("contrast", uiModeManager.getContrast())));
        }
    }
}
