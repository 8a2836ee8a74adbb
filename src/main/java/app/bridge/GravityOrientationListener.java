/*
 * Turns gravity readings into one of four orientation codes and passes each settled change to
 * eventSink.a. g stores the sink, resets tracking and registers either the gravity sensor or, when
 * there is none, the accelerometer; r unregisters and drops the sink. onSensorChanged scales each
 * reading to units of g, smooths it and rejects near-flat poses. It then picks a candidate by tilt
 * angle with a hysteresis band and emits it only after the candidate holds for a debounce that
 * depends on the kind of change. All tracking fields are shared by these callbacks and are cleared
 * together by resetOrientationTracking.
 */
package app.bridge;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import audio.eq.TimeoutRunnable;

/**
 * Streams portrait and landscape orientation changes derived from the gravity
 * sensor, or from the accelerometer when no gravity sensor exists.
 */
public final class GravityOrientationListener implements T4.i, SensorEventListener {
  /**
   * Only these four codes ever reach the sink. -90 is chosen when smoothed x is positive and 90
   * otherwise.
   */
  private static final int DEVICE_ORIENTATION_PORTRAIT = 0;
  private static final int DEVICE_ORIENTATION_LANDSCAPE_SIDEWAYS = -90;
  private static final int DEVICE_ORIENTATION_LANDSCAPE_SIDEWAYS_OTHER_SIDE = 90;
  private static final int DEVICE_ORIENTATION_PORTRAIT_UPSIDE_DOWN = 180;
  /**
   * Passed to registerListener as the sampling period in microseconds, which is about 15 readings
   * per second.
   */
  private static final long GRAVITY_SENSOR_DELAY_US = 66_666L;
  private static final long SENSOR_HEALTH_CHECK_INTERVAL_MS = 2_000L;
  /**
   * Tilt thresholds in degrees from the device's y axis. At 58 or more a sideways code is chosen
   * and at 34 or less an upright one; what happens in the band between depends on whether
   * landscape is already locked.
   */
  private static final double LANDSCAPE_MIN_ANGLE_DEGREES = 58.0;
  private static final double PORTRAIT_MAX_ANGLE_DEGREES = 34.0;
  /**
   * Minimum length, in units of g, of the smoothed x-y vector. Below it the device counts as lying
   * flat.
   */
  private static final double FLAT_BIAS_DEADBAND_RATIO = 0.42;
  /**
   * Weight of each new reading in the moving average: 0.28 is used when a gravity sensor exists,
   * and 0.2 when readings come from the accelerometer.
   */
  private static final double ACCELEROMETER_SMOOTHING_FACTOR = 0.28;
  private static final double ACCELEROMETER_FALLBACK_SMOOTHING_FACTOR = 0.2;
  private static final double GRAVITY_ACCELERATION = 9.80665;

  public final SensorManager sensorManager;
  public final Sensor gravitySensor;
  public final Sensor accelerometerSensor;
  /**
   * Main-looper handler, so the health-check runnable runs on the main thread.
   */
  public final Handler mainHandler = new Handler(Looper.getMainLooper());
  public T4.h_2 eventSink;
  public boolean enabled = true;
  public boolean listening = false;
  public long lastEventTime = 0;
  public long pendingSince = 0;
  public boolean hasSmoothedValue = false;
  public double smoothedX = 0.0;
  public double smoothedY = 0.0;
  public Integer currentOrientation = null;
  public Integer pendingOrientation = null;

  public final TimeoutRunnable timeoutRunnable = new TimeoutRunnable(this, 24);

  public GravityOrientationListener(Context context) {
    Object sensorManagerService = context.getSystemService("sensor");
    // Null when the service is missing or is not a SensorManager. g then reports the stream as
    // unavailable, and startListening does nothing.
    this.sensorManager = sensorManagerService instanceof SensorManager ? (SensorManager) sensorManagerService : null;
    Sensor gravitySensor = this.sensorManager != null
      ? this.sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY)
      : null;
    this.gravitySensor = gravitySensor;
    // The accelerometer is looked up only when no gravity sensor exists. accelerometerSensor
    // therefore holds the gravity sensor when one is present, otherwise the accelerometer, or null
    // when neither exists; it is the sensor that gets registered.
    Sensor accelerometer = (gravitySensor == null && this.sensorManager != null)
      ? this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
      : null;
    this.accelerometerSensor = gravitySensor != null ? gravitySensor : accelerometer;
  }

  public final void startListening() {
    SensorManager sm = sensorManager;
    // Repeated starts are ignored while registered. listening takes registerListener's result, so
    // a failed registration leaves it false and a later call tries again.
    if (sm == null || accelerometerSensor == null || listening) return;
    // Seeds lastEventTime at registration, so it never holds a time from before this start.
    lastEventTime = SystemClock.elapsedRealtime();
    listening = sm.registerListener(this, accelerometerSensor, (int) GRAVITY_SENSOR_DELAY_US);
    // Removing before posting leaves at most one pending health check on the main handler, due
    // 2000 ms from now.
    mainHandler.removeCallbacks(timeoutRunnable);
    mainHandler.postDelayed(timeoutRunnable, SENSOR_HEALTH_CHECK_INTERVAL_MS);
  }

  /**
   * Forgets smoothing and all decisions. The next reading then seeds the average, and the first
   * upright decision is emitted at once.
   */
  public final void resetOrientationTracking() {
    hasSmoothedValue = false;
    currentOrientation = null;
    pendingOrientation = null;
    pendingSince = 0;
  }

  public final void stopListening() {
    // Pending health checks are cancelled even when nothing is registered.
    mainHandler.removeCallbacks(timeoutRunnable);
    if (!listening) return;
    SensorManager sm = sensorManager;
    if (sm != null) sm.unregisterListener(this);
    listening = false;
  }

  @Override
  public final void g(Object arguments, T4.h_2 sink) {
    // The sink is kept even when no sensor exists and the error is reported; only r clears it.
    this.eventSink = sink;
    resetOrientationTracking();
    if (accelerometerSensor == null || sensorManager == null) {
      sink.b("orientation_unavailable", "Device gravity sensor is unavailable", null);
      return;
    }
    // With enabled false the sink is stored but no sensor is registered.
    if (enabled) startListening();
  }

  @Override
  public final void r(Object arguments) {
    // Unregistering comes first, so no further readings arrive while tracking is cleared and the
    // sink is dropped.
    stopListening();
    resetOrientationTracking();
    eventSink = null;
  }

  @Override
  public final void onSensorChanged(android.hardware.SensorEvent event) {
    // lastEventTime is refreshed only for readings that pass this check, including readings later
    // dropped as non-finite.
    if (!enabled || eventSink == null) return;
    lastEventTime = SystemClock.elapsedRealtime();

    double rawX = event.values[0];
    double rawY = event.values[1];
    double z = event.values[2];
    // NaN and infinite readings are ignored.
    if (!(Math.abs(rawX) <= Double.MAX_VALUE)
      || !(Math.abs(rawY) <= Double.MAX_VALUE)
      || !(Math.abs(z) <= Double.MAX_VALUE)) {
      return;
    }

    // Dividing by standard gravity gives components in units of g: a phone held upright reads
    // about x 0, y 1.
    double x = rawX / GRAVITY_ACCELERATION;
    double y = rawY / GRAVITY_ACCELERATION;
    // The first reading after a reset seeds the average directly instead of easing in from zero.
    if (!hasSmoothedValue) {
      smoothedX = x;
      smoothedY = y;
      hasSmoothedValue = true;
    } else {
      double smoothingFactor = (gravitySensor != null)
        ? ACCELEROMETER_SMOOTHING_FACTOR
        : ACCELEROMETER_FALLBACK_SMOOTHING_FACTOR;
      // Exponential moving average. With smoothedX at 0, a reading of 1 and factor 0.28, smoothedX
      // becomes 0.28; each further reading of 1 closes 28% of the remaining gap.
      smoothedX += (x - smoothedX) * smoothingFactor;
      smoothedY += (y - smoothedY) * smoothingFactor;
    }

    // Gravity direction is a hysteresis + debounce decision, not per-frame
    // flicker. Once locked, portrait and landscape must clearly dominate
    // before the UI rotates.
    double horizontal = Math.abs(smoothedX);
    double vertical = Math.abs(smoothedY);
    double magnitudeGxGy = Math.hypot(smoothedX, smoothedY);
    // A nearly flat device gives no usable direction.
    if (magnitudeGxGy < FLAT_BIAS_DEADBAND_RATIO) {
      // Clearing the pending candidate restarts any debounce once the device is raised again;
      // currentOrientation is kept.
      pendingOrientation = null;
      pendingSince = 0;
      return;
    }
    // Angle of the smoothed vector from the y axis. For example, x 0.9 and y 0.3 give about 71.6°,
    // which is sideways, while x 0.2 and y 0.9 give about 12.5°, which is upright.
    double gravityAngle = Math.atan2(horizontal, vertical) * 180.0 / Math.PI;
    int sidewaysOrientation = smoothedX > 0
      ? DEVICE_ORIENTATION_LANDSCAPE_SIDEWAYS
      : DEVICE_ORIENTATION_LANDSCAPE_SIDEWAYS_OTHER_SIDE;
    // A y of zero or more selects 0, and a negative y selects 180.
    int uprightOrientation = smoothedY >= 0
      ? DEVICE_ORIENTATION_PORTRAIT
      : DEVICE_ORIENTATION_PORTRAIT_UPSIDE_DOWN;
    // Between the two angle thresholds no new direction is chosen; a locked
    // landscape side stays until the device clearly turns to portrait.
    Integer candidateOrientation = currentOrientation;
    // This branch covers the case with no decision yet and both upright codes. Here an angle of
    // 45° gives a null candidate, which clears any pending change.
    if ((currentOrientation == null
      || currentOrientation != DEVICE_ORIENTATION_LANDSCAPE_SIDEWAYS)
      && (currentOrientation == null
      || currentOrientation != DEVICE_ORIENTATION_LANDSCAPE_SIDEWAYS_OTHER_SIDE)) {
      if (gravityAngle >= LANDSCAPE_MIN_ANGLE_DEGREES) {
        candidateOrientation = sidewaysOrientation;
      } else if (gravityAngle <= PORTRAIT_MAX_ANGLE_DEGREES) {
        candidateOrientation = uprightOrientation;
      } else {
        candidateOrientation = null;
      }
    } else if (gravityAngle <= PORTRAIT_MAX_ANGLE_DEGREES) {
      candidateOrientation = uprightOrientation;
    } else if (sidewaysOrientation != currentOrientation) {
      candidateOrientation = gravityAngle >= LANDSCAPE_MIN_ANGLE_DEGREES ? sidewaysOrientation : null;
    }

    if (candidateOrientation == null) {
      pendingOrientation = null;
      pendingSince = 0;
      return;
    }
    int orientation = candidateOrientation;
    // A candidate equal to the current code cancels the pending change, so a brief excursion that
    // comes back resets the debounce.
    if (currentOrientation != null && orientation == currentOrientation) {
      pendingOrientation = null;
      pendingSince = 0;
      return;
    }

    // The first portrait decision is reported at once; every other change is debounced.
    if (currentOrientation == null
      && (orientation == 0 || orientation == DEVICE_ORIENTATION_PORTRAIT_UPSIDE_DOWN)) {
      pendingOrientation = null;
      pendingSince = 0;
      currentOrientation = orientation;
      T4.h_2 sink = eventSink;
      if (sink != null) sink.a(orientation);
      return;
    }

    // The first sighting of a new candidate only starts its timer. A switch can happen only on a
    // later reading with the same candidate.
    long now = SystemClock.elapsedRealtime();
    if (pendingOrientation == null || pendingOrientation != orientation) {
      pendingOrientation = orientation;
      pendingSince = now;
      return;
    }

    boolean currentLandscape = currentOrientation != null
      && (currentOrientation == DEVICE_ORIENTATION_LANDSCAPE_SIDEWAYS
      || currentOrientation == DEVICE_ORIENTATION_LANDSCAPE_SIDEWAYS_OTHER_SIDE);
    boolean pendingLandscape = orientation == DEVICE_ORIENTATION_LANDSCAPE_SIDEWAYS
      || orientation == DEVICE_ORIENTATION_LANDSCAPE_SIDEWAYS_OTHER_SIDE;
    long switchDebounceMs;
    // Debounce by kind of change: into landscape from upright or from no decision takes 160 ms,
    // landscape to upright 240 ms, one sideways side to the other 220 ms. The remaining case,
    // between 0 and 180, takes 260 ms.
    if (!currentLandscape && pendingLandscape) {
      switchDebounceMs = 160;
    } else if (currentLandscape && !pendingLandscape) {
      switchDebounceMs = 240;
    } else if (currentLandscape && pendingLandscape
      && (currentOrientation == null || currentOrientation != orientation)) {
      // Switching from one landscape side to the other.
      switchDebounceMs = 220;
    } else {
      switchDebounceMs = 260;
    }
    // Example: a portrait-to--90 candidate first seen at 1000 ms is emitted by the first matching
    // reading at or after 1160 ms. At about 66.7 ms per reading, that is the third reading after
    // the first sighting.
    if (now - pendingSince >= switchDebounceMs) {
      pendingOrientation = null;
      pendingSince = 0;
      currentOrientation = orientation;
      T4.h_2 sink = eventSink;
      if (sink != null) sink.a(orientation);
    }
  }

  /**
   * Accuracy changes are ignored; only the readings drive decisions.
   */
  @Override
  public final void onAccuracyChanged(Sensor sensor, int accuracy) {
  }
}
