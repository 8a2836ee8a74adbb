/*
 * Streams device orientation to Flutter through an event channel: onListen stores the sink and
 * enables the sensor listener, and onCancel disables it and forgets the sink and the last value.
 */
package app.platform2;

import android.content.Context;

import io.flutter.plugin.common.EventChannel;
import app.sensors.OrientationListener;

public final class OrientationHandler implements EventChannel.StreamHandler {
  public final OrientationListener listener;

  /**
   * Cleared on both listen and cancel, so no value from an earlier subscription carries over.
   */
  public Integer lastOrientation;

  public EventChannel.EventSink eventSink;

  public boolean enabled = true;

  public OrientationHandler(Context context) {
    listener = new OrientationListener(context, this);
  }

  @Override
  public void onCancel(Object arguments) {
    listener.disable();
    eventSink = null;
    lastOrientation = null;
  }

  @Override
  public void onListen(Object arguments, EventChannel.EventSink events) {
    eventSink = events;
    lastOrientation = null;
    // Without orientation detection the subscriber gets an error and the listener stays off.
    if (!listener.canDetectOrientation()) {
      events.error("orientation_unavailable", "Device orientation sensor is unavailable", null);
      return;
    }
    // The enabled flag can keep the listener off even while someone is subscribed.
    if (enabled) {
      listener.enable();
    }
  }
}
