/*
 * Collects workout data from GPS, the step counter and the linear acceleration sensor, and passes
 * each reading to the event sink as a map of named values. start checks permissions, GPS state and
 * sensor availability before it registers anything, then registers this object as the listener for
 * each requested source. stop unregisters everything and clears the step baseline. The active flag
 * gates every callback, so readings that arrive after stop or a failure are dropped. A failure
 * during acquisition goes through fail, which stops first and then reports one error.
 */
package app.platform2

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import app.platform2.WorkoutEventRelay as EventSink

class WorkoutSensorTracker(
    private val context: Context,
    private val sink: EventSink
) : SensorEventListener, LocationListener {
    private val sensorManager =
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val locationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Set to true before registration so that early callbacks are accepted. stop clears it before
     * anything else.
     */
    private var active = false
    /**
     * stop calls removeUpdates only when this is set, so stop can run after a start that failed
     * before the GPS request.
     */
    private var locationRegistered = false
    /**
     * The step counter reports a running total, and the first accepted total becomes the baseline.
     * For example, a first reading of 12000 and a later one of 12150 report 150 steps.
     */
    private var initialStepCount: Long? = null
    private var lastStepCount: Long? = null
    /**
     * Step events whose timestamp is not later than this value are dropped.
     */
    private var lastStepTimestamp = 0L
    /**
     * Throttles acceleration output, and only start resets it.
     */
    private var lastMotionTimestamp = 0L

    fun start(
        precise_location: Boolean,
        step_counter: Boolean,
        linear_acceleration: Boolean
    ) {
        // Starting twice throws instead of registering again, so the caller must call stop first.
        if (active) throw IllegalStateException("Fitness acquisition is already running")
        if (precise_location &&
            context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED
        ) {
            throw SecurityException("Precise location permission is required")
        }
        // ACTIVITY_RECOGNITION is a runtime permission only from Android 10 (Q), so on older
        // versions this check is skipped.
        if (step_counter && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
            context.checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION) !=
                PackageManager.PERMISSION_GRANTED
        ) {
            throw SecurityException("Activity recognition permission is required")
        }
        if (precise_location && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            throw IllegalStateException("GPS is disabled")
        }

        // All checks and sensor lookups finish before any field changes, so a throw up to this
        // point leaves the tracker untouched.
        val stepSensor = if (step_counter) {
            sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
                ?: throw IllegalStateException("Step counter is unavailable")
        } else null
        val accelerationSensor = if (linear_acceleration) {
            sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)
                ?: throw IllegalStateException("Linear acceleration sensor is unavailable")
        } else null

        initialStepCount = null
        lastStepCount = null
        lastStepTimestamp = 0L
        lastMotionTimestamp = 0L
        active = true
        try {
            if (precise_location) {
                // Asks for GPS fixes at most every 1000 ms and 5 m, delivered on the main looper.
                locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    1000L,
                    5.0f,
                    this,
                    Looper.getMainLooper()
                )
                // Set only after the request returns, so a throw from the request does not mark it
                // as registered.
                locationRegistered = true
            }
            if (stepSensor != null &&
                !sensorManager.registerListener(
                    this,
                    stepSensor,
                    SensorManager.SENSOR_DELAY_NORMAL
                )
            ) {
                throw IllegalStateException("Step counter registration failed")
            }
            if (accelerationSensor != null &&
                !sensorManager.registerListener(
                    this,
                    accelerationSensor,
                    200_000
                )
            ) {
                throw IllegalStateException("Motion sensor registration failed")
            }
        } catch (error: Exception) {
            // Undoes any partial registration. A cleanup failure is attached as suppressed so that
            // the original error is still rethrown.
            try {
                stop()
            } catch (cleanupError: Exception) {
                error.addSuppressed(cleanupError)
            }
            throw error
        }
    }

    fun stop() {
        active = false
        // Both cleanup steps are attempted even if the first throws. The first failure is rethrown
        // and the second is suppressed on it.
        var cleanupFailure: Exception? = null
        try {
            sensorManager.unregisterListener(this)
        } catch (error: Exception) {
            cleanupFailure = error
        }
        try {
            if (locationRegistered) locationManager.removeUpdates(this)
            locationRegistered = false
        } catch (error: Exception) {
            if (cleanupFailure == null) cleanupFailure = error
            else cleanupFailure.addSuppressed(error)
        }
        initialStepCount = null
        lastStepCount = null
        lastStepTimestamp = 0L
        // Throws only after every field has been reset.
        cleanupFailure?.let { throw it }
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (!active) return
        when (event.sensor.type) {
            Sensor.TYPE_STEP_COUNTER -> {
                val total = event.values[0]
                // Rejects NaN, infinities, negatives and totals too large for a Long before the
                // conversion.
                if (!total.isFinite() || total < 0.0f || total >= Long.MAX_VALUE.toFloat()) {
                    fail("invalid_step_counter", "Step counter returned an invalid total")
                    return
                }
                val value = total.toLong()
                // Duplicate or out-of-order events are ignored.
                if (event.timestamp <= lastStepTimestamp) return
                // A total lower than the previous one means the counter restarted. This ends
                // acquisition instead of reporting negative steps.
                if (lastStepCount?.let { value < it } == true) {
                    fail("step_counter_reset", "Step counter reset during acquisition")
                    return
                }
                if (initialStepCount == null) initialStepCount = value
                lastStepCount = value
                lastStepTimestamp = event.timestamp
                // Convert the sensor's boot-relative nanoseconds to wall-clock milliseconds
                val timestamp = System.currentTimeMillis() -
                    (SystemClock.elapsedRealtimeNanos() - event.timestamp) / 1_000_000L
                // The first accepted event always reports 0 steps, because the baseline equals the
                // value.
                sink.sendEvent(
                    mapOf(
                        "type" to "steps",
                        "steps" to value - (initialStepCount ?: value),
                        "timestampMs" to timestamp
                    )
                )
            }
            Sensor.TYPE_LINEAR_ACCELERATION -> {
                // If the last emitted event was at 1_000_000_000 ns, one at 1_150_000_000 is
                // dropped and one at 1_200_000_000 is emitted.
                if (event.timestamp - lastMotionTimestamp < 200_000_000L) return
                lastMotionTimestamp = event.timestamp
                val timestamp = System.currentTimeMillis() -
                    (SystemClock.elapsedRealtimeNanos() - event.timestamp) / 1_000_000L
                // Dividing m/s² by standard gravity gives g units, so 9.80665 m/s² becomes 1.0.
                val g = SensorManager.GRAVITY_EARTH
                sink.sendEvent(
                    mapOf(
                        "type" to "acceleration",
                        "timestampMs" to timestamp,
                        "xG" to event.values[0].toDouble() / g,
                        "yG" to event.values[1].toDouble() / g,
                        "zG" to event.values[2].toDouble() / g
                    )
                )
            }
        }
    }

    /**
     * Stops first so that no further events are sent, then sends one error. If stop throws, its
     * message is appended and the suppressed messages are passed along.
     */
    private fun fail(
        errorCode: String,
        message: String
    ) {
        try {
            stop()
        } catch (nested: Exception) {
            sink.sendError(
                errorCode,
                "$message; cleanup: ${nested.message}",
                nested.suppressed.map { it.message }
            )
            return
        }
        sink.sendError(errorCode, message, null)
    }

    /**
     * Accuracy changes are ignored.
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit

    override fun onLocationChanged(location: Location) {
        if (!active) return
        // A missing horizontal accuracy is sent as -1.0, while a missing altitude or vertical
        // accuracy is sent as null.
        sink.sendEvent(
            mapOf(
                "type" to "location",
                "latitude" to location.latitude,
                "longitude" to location.longitude,
                "horizontalAccuracy" to
                    if (location.hasAccuracy()) location.accuracy.toDouble() else -1.0,
                "altitude" to
                    if (location.hasAltitude()) location.altitude else null,
                "verticalAccuracy" to
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && location.hasVerticalAccuracy()) {
                        // Vertical accuracy is available only from Android O.
                        location.verticalAccuracyMeters.toDouble()
                    } else {
                        null
                    },
                "timestampMs" to location.time
            )
        )
    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle?) = Unit

    override fun onProviderEnabled(provider: String) = Unit

    override fun onProviderDisabled(provider: String) {
        // Only the GPS provider turning off while active ends the workout.
        if (active && provider == LocationManager.GPS_PROVIDER) {
            fail("gps_disabled", "GPS was disabled during the workout")
        }
    }
}
