/*
 * Maps device angles to four quarter-turn values and suppresses repeats by remembering the last
 * value on the owning handler.
 */
package app.sensors;

import android.content.Context;
import android.view.OrientationEventListener;

import app.platform2.OrientationHandler;

/**
 * Turns the sensor angle into a quarter turn (0, 90, 180 or -90, the values the older gravity
 * listener sends) and sends it to the handler's sink when it changes.
 */
public final class OrientationListener extends OrientationEventListener {
  public final OrientationHandler owner;

  public OrientationListener(Context context, OrientationHandler owner) {
    super(context);
    this.owner = owner;
  }

  @Override
  public void onOrientationChanged(int degrees) {
    // Flat or unknown: nothing to report.
    if (degrees == ORIENTATION_UNKNOWN) {
      return;
    }
    // 90 is the left side up, 270 the right side up; 270 is sent as -90.
    int quarter = ((degrees + 45) / 90) % 4;
    int value = quarter == 3 ? -90 : quarter * 90;
    Integer last = owner.lastOrientation;
    if (last != null && last == value) {
      return;
    }
    // Stored even without a sink, so a sink attached later hears nothing until the quarter
    // changes.
    owner.lastOrientation = value;
    if (owner.eventSink != null) {
      owner.eventSink.success(value);
    }
  }
}
