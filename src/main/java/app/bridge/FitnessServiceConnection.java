/*
 * Binds the plugin to FitnessWorkoutService and starts a workout once the service connects. The
 * six constructor values are carried until onServiceConnected. It takes the service from the
 * WorkoutBinder, requires the activity to have window focus, and passes the values with the
 * plugin's eventSink to startWorkout. It then calls a(null) or b(code, message, details) on the
 * plugin's pendingResult. Disconnection, a dead binding or a null binding all end in
 * onServiceLost. Both paths act only while the plugin's connection field still points at this
 * instance, and both clear pendingResult before using it.
 */
package app.bridge;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lordatix.ultrapod.FitnessWorkoutService;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class FitnessServiceConnection implements ServiceConnection {
    public final FitnessPlugin plugin;
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final boolean thirdFlag;
    public final String firstValue;
    public final String secondValue;
    public final String thirdValue;

    public FitnessServiceConnection(FitnessPlugin fitnessPlugin, boolean firstFlag, boolean secondFlag, boolean thirdFlag, String firstValue, String secondValue, String thirdValue) {
        this.plugin = fitnessPlugin;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.thirdFlag = thirdFlag;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
    }

    // Clears the plugin's service state and reports the lost connection to the pending call or the event stream.
    public final void onServiceLost(String reason) {
        FitnessPlugin fitnessPlugin = this.plugin;
        // A connection that the plugin has already replaced is stale, so its callbacks change
        // nothing.
        if (fitnessPlugin.connection != this) {
            return;
        }
        fitnessPlugin.service = null;
        S4.i methodResult = fitnessPlugin.pendingResult;
        // pendingResult is taken and cleared before releaseService runs, so this callback alone
        // uses it.
        fitnessPlugin.pendingResult = null;
        try {
            fitnessPlugin.releaseService();
        } catch (Exception error) {
            if (methodResult != null) {
                // If release throws, its message is appended: reason "service_disconnected" with
                // message "unbind failed" gives "service_disconnected; unbind failed".
                methodResult.b("fitness_service_lost", reason + "; " + error.getMessage(), null);
                return;
            }
            T4.h_2 eventSink = fitnessPlugin.eventSink;
            if (eventSink != null) {
                eventSink.b("fitness_service_lost", reason + "; " + error.getMessage(), null);
            }
            return;
        }
        // A pending call is preferred over the event stream; only one of them is told.
        if (methodResult != null) {
            methodResult.b("fitness_service_lost", reason, null);
            return;
        }
        // With no pending call, the loss reaches the stream as a map with type "interrupted" and
        // the reason.
        T4.h_2 eventSink = fitnessPlugin.eventSink;
        if (eventSink != null) {
            eventSink.a(MapsKt.mapOf(new Pair("type", "interrupted"), new Pair("reason", reason)));
        }
    }

    @Override  // android.content.ServiceConnection
    public final void onBindingDied(ComponentName componentName) {
        Intrinsics.checkNotNullParameter(componentName, "name");
        onServiceLost("service_binding_died");
    }

    @Override  // android.content.ServiceConnection
    public final void onNullBinding(ComponentName componentName) {
        Intrinsics.checkNotNullParameter(componentName, "name");
        onServiceLost("service_binding_rejected");
    }

    @Override  // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Intrinsics.checkNotNullParameter(componentName, "name");
        Intrinsics.checkNotNullParameter(iBinder, "binder");
        FitnessPlugin fitnessPlugin = this.plugin;
        if (fitnessPlugin.connection != this) {
            return;
        }
        S4.i methodResult = fitnessPlugin.pendingResult;
        // Without a pending call there is nothing to answer, and the service from the binder is
        // not stored.
        if (methodResult == null) {
            return;
        }
        fitnessPlugin.pendingResult = null;
        fitnessPlugin.service = ((WorkoutBinder) iBinder).service;
        try {
            // A workout only starts while the activity has window focus; otherwise the
            // IllegalStateException below is caught and reported as "fitness_start_failed".
            if (!fitnessPlugin.activity.hasWindowFocus()) {
                throw new IllegalStateException("Workout start requires the foreground");
            }
            FitnessWorkoutService fitnessWorkoutService = fitnessPlugin.service;
            Intrinsics.checkNotNull(fitnessWorkoutService);
            T4.h_2 eventSink = fitnessPlugin.eventSink;
            // A null eventSink also throws here and is reported the same way.
            Intrinsics.checkNotNull(eventSink);
            fitnessWorkoutService.startWorkout(this.firstFlag, this.secondFlag, this.thirdFlag, this.firstValue, this.secondValue, this.thirdValue, eventSink);
        } catch (Exception error) {
            try {
                fitnessPlugin.releaseService();
            } catch (Exception cleanupError) {
                app.compat.E_2.a(error, cleanupError);
            }
            // A SecurityException from the try block maps to "permission_denied" and every other
            // exception to "fitness_start_failed"; the third argument lists the messages of
            // error's suppressed throwables.
            String code = error instanceof SecurityException ? "permission_denied" : "fitness_start_failed";
            String message = error.getMessage();
            Throwable[] suppressed = error.getSuppressed();
            Intrinsics.checkNotNullExpressionValue(suppressed, "getSuppressed(...)");
            ArrayList<String> suppressedMessages = new ArrayList<>(suppressed.length);
            for (Throwable item : suppressed) {
                suppressedMessages.add(item.getMessage());
            }
            methodResult.b(code, message, suppressedMessages);
            return;
        }
        methodResult.a(null);
    }

    @Override  // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        Intrinsics.checkNotNullParameter(componentName, "name");
        onServiceLost("service_disconnected");
    }
}
