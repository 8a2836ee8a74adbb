/*
 * Ties one binding of the fitness workout service to a FitnessChannel owner. The workout settings
 * captured at construction start the workout once the binder arrives, and the outcome goes to the
 * owner's waiting method-channel reply. Each callback first checks that the owner's
 * serviceConnection is still this object, so a superseded connection does nothing. Disconnect,
 * binding death and null binding all go through handleDisconnect, which clears the owner's service
 * and pending reply, stops the workout and reports either to the reply or to the event stream.
 */
package app.platform2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import kotlin.ExceptionsKt;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class FitnessServiceConnection implements ServiceConnection {
  public final FitnessChannel owner;
  public final boolean bindLocation;
  public final boolean bindFlagTwo;
  public final boolean bindFlagThree;
  public final String workoutType;
  public final String workoutTarget;
  public final String workoutOption;

  public FitnessServiceConnection(
      FitnessChannel owner, boolean bindLocation, boolean bindFlagTwo, boolean bindFlagThree, String workoutType, String workoutTarget, String workoutOption
  ) {
    this.owner = owner;
    this.bindLocation = bindLocation;
    this.bindFlagTwo = bindFlagTwo;
    this.bindFlagThree = bindFlagThree;
    this.workoutType = workoutType;
    this.workoutTarget = workoutTarget;
    this.workoutOption = workoutOption;
  }

  /**
   * Takes and clears the pending reply before stopWorkout, so the reply is answered once even if
   * teardown throws. A waiting start gets the error; otherwise the stream hears of it. A teardown
   * failure appends its message, e.g. "service_disconnected; <message>", and reaches the stream as
   * an error rather than as an interrupted event.
   */
  public void handleDisconnect(String reason) {
    var owner = this.owner;
    if (owner.serviceConnection != this) return;
    owner.service = null;
    var pendingResult = owner.pendingResult;
    owner.pendingResult = null;
    try {
      owner.stopWorkout();
    } catch (Exception teardownError) {
      if (pendingResult != null) {
        pendingResult.error("fitness_service_lost", reason + "; " + teardownError.getMessage(), null);
        return;
      }
      var events = owner.eventSink;
      if (events == null) {
        return;
      }
      events.error("fitness_service_lost", reason + "; " + teardownError.getMessage(), null);
      return;
    }
    if (pendingResult != null) {
      pendingResult.error("fitness_service_lost", reason, null);
      return;
    }
    var events = owner.eventSink;
    if (events == null) {
      return;
    }
    // With a clean teardown and no waiting reply, the stream gets a map whose type is interrupted,
    // together with the reason.
    events.success(MapsKt.mapOf(
        new Pair("type", "interrupted"),
        new Pair("reason", reason)
    ));
  }

  @Override
  public void onBindingDied(ComponentName name) {
    Intrinsics.checkNotNullParameter(name, "name");
    handleDisconnect("service_binding_died");
  }

  @Override
  public void onNullBinding(ComponentName name) {
    Intrinsics.checkNotNullParameter(name, "name");
    handleDisconnect("service_binding_rejected");
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder binder) {
    Intrinsics.checkNotNullParameter(name, "name");
    Intrinsics.checkNotNullParameter(binder, "binder");
    var owner = this.owner;
    if (owner.serviceConnection != this) return;
    var pendingResult = owner.pendingResult;
    // With no waiting reply, the service field is left untouched and nothing starts.
    if (pendingResult == null) {
      return;
    }
    owner.pendingResult = null;
    // The binder must be a ServiceBinder; any other class throws ClassCastException here, outside
    // the try.
    owner.service = ((ServiceBinder) binder).service;
    try {
      // Starting needs the activity window to have focus; without it the IllegalStateException
      // takes the failure path as fitness_start_failed.
      if (!owner.activity.hasWindowFocus()) {
        throw new IllegalStateException("Workout start requires the foreground");
      }
      var service = owner.service;
      Intrinsics.checkNotNull(service);
      var events = owner.eventSink;
      // A missing event sink throws here and also ends as fitness_start_failed.
      Intrinsics.checkNotNull(events);
      service.startWorkout(
          this.bindLocation,
          this.bindFlagTwo,
          this.bindFlagThree,
          this.workoutType,
          this.workoutTarget,
          this.workoutOption,
          events
      );
    } catch (Exception exception) {
      // Teardown errors are attached as suppressed, so the reply's details list holds their
      // messages; only a SecurityException maps to permission_denied.
      try {
        owner.stopWorkout();
      } catch (Exception teardownError) {
        ExceptionsKt.addSuppressed(exception, teardownError);
      }
      var code = exception instanceof SecurityException ? "permission_denied" : "fitness_start_failed";
      var suppressed = new ArrayList<Object>();
      for (var entry : exception.getSuppressed()) {
        suppressed.add(entry.getMessage());
      }
      pendingResult.error(code, exception.getMessage(), suppressed);
      return;
    }
    pendingResult.success(null);
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    Intrinsics.checkNotNullParameter(name, "name");
    handleDisconnect("service_disconnected");
  }
}
