/*
 * Wraps one workout's event sink so tracker callbacks reach it only while the service still holds
 * that same sink.
 */
package app.platform2;

import com.lordatix.ultrapod.FitnessWorkoutService;

import java.util.Map;

import io.flutter.plugin.common.EventChannel;

/**
 * Hands the tracker's readings and errors to the workout's event sink while that sink is still
 * the service's current one; after the workout is stopped they are dropped.
 */
public final class WorkoutEventRelay {
  public final EventChannel.EventSink events;
  public final FitnessWorkoutService service;

  public WorkoutEventRelay(EventChannel.EventSink events, FitnessWorkoutService service) {
    this.events = events;
    this.service = service;
  }

  public void sendEvent(Map<?, ?> event) {
    // Reference comparison: once the service's events field is replaced or cleared, this relay
    // silently drops everything.
    if (service.events == events) {
      events.success(event);
    }
  }

  public void sendError(String code, String message, Object details) {
    if (service.events == events) {
      events.error(code, message, details);
    }
  }
}
