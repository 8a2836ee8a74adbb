/*
 * Forwards system contrast changes to a Flutter event sink as a map with supported set to true and
 * contrast set to the current value from UiModeManager.
 */
package app.platform2;

import android.app.UiModeManager;

import io.flutter.plugin.common.EventChannel.EventSink;
import kotlin.collections.MapsKt;
import kotlin.Pair;

import com.lordatix.ultrapod.MainActivity;

public final class ContrastChangeForwarder implements UiModeManager.ContrastChangeListener {
    public final MainActivity activity;
    public final Object token;
    public final EventSink callback;
    public final UiModeManager uiModeManager;

    public ContrastChangeForwarder(MainActivity mainActivity, Object obj, EventSink eventSink, UiModeManager uiModeManager) {
        activity = mainActivity;
        token = obj;
        callback = eventSink;
        this.uiModeManager = uiModeManager;
    }

    @Override
    public final void onContrastChanged(float f) {
        String supportedKey = "supported";
        Pair[] pairs = new Pair[2];
        String contrastKey = "contrast";
        Object current = activity.lastRoute;
        // Identity check against the activity's lastRoute: once that field holds any other object,
        // this forwarder sends nothing, so a replaced forwarder stays silent.
        if (current != token) {
            return;
        }
        pairs[0] = new Pair(supportedKey, Boolean.TRUE);
        pairs[1] = new Pair(contrastKey, this.uiModeManager.getContrast());
        callback.success(MapsKt.mapOf(pairs));
    }
}
