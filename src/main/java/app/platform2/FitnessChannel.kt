/*
 * Connects a Flutter method channel and event channel to an Android workout service, so Dart can
 * query sensors and permissions, request permissions, open app settings, and start or stop
 * acquisition. Method calls go through onMethodCall, which checks arguments and turns
 * IllegalArgumentException, IllegalStateException, SecurityException and ActivityNotFoundException
 * into named Flutter error codes. A start needs a live event listener, window focus and no
 * leftover connection or service. startWorkout then starts and binds the service and stores the
 * connection and the caller's result. stopWorkout runs on "stop" and when the event stream is
 * cancelled: it fails any pending start result, then stops, unbinds and stops the service while
 * collecting errors.
 */
package app.platform2

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.lordatix.ultrapod.FitnessWorkoutService
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class FitnessChannel(@JvmField val activity: Activity) :
    MethodChannel.MethodCallHandler,
    EventChannel.StreamHandler {
    /**
     * Used only by capabilities, to check for a step counter sensor and a linear acceleration
     * sensor.
     */
    val sensorManager =
        activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    val locationManager =
        activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * Set while Dart listens. "start" refuses to run while it is null, and onCancel clears it even
     * if stopping throws.
     */
    @JvmField var eventSink: EventChannel.EventSink? = null
    /**
     * While non-null, "start" is refused and "updateNotification" forwards to it. stopWorkout
     * stops it and clears it only if that stop succeeds.
     */
    @JvmField var service: FitnessWorkoutService? = null
    /**
     * Set by startWorkout and cleared only after a successful unbind or a failed start. Its
     * presence alone blocks a new start.
     */
    @JvmField var serviceConnection: FitnessServiceConnection? = null
    /**
     * The "start" caller's result, left unanswered by startWorkout. stopWorkout answers it with
     * fitness_start_cancelled if it is still set.
     */
    @JvmField var pendingResult: MethodChannel.Result? = null
    /**
     * The result of the open permission request. While it is set, further requests are rejected
     * with permission_pending.
     */
    @JvmField var permissionResult: MethodChannel.Result? = null

    /**
     * Sends a ready event at once, so Dart knows the sink is live before it calls "start".
     */
    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        eventSink = events
        events.success(mapOf("type" to "ready"))
    }

    /**
     * A workout cannot start without a listener, so losing the listener tears the workout down. An
     * exception from stopWorkout still propagates after the sink is cleared.
     */
    override fun onCancel(arguments: Any?) {
        try {
            stopWorkout()
        } finally {
            eventSink = null
        }
    }

    /**
     * Each branch answers result exactly once: directly, through an exception mapped by the catch
     * blocks below, or later through a stored result. Exceptions of any other type propagate out
     * of this handler.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        try {
            when (call.method) {
                "capabilities" -> result.success(capabilities())
                "requestPermission" -> {
                    // Window focus serves as the foreground test. The error is answered directly
                    // and the method returns, so the code is foreground_required rather than
                    // fitness_unavailable.
                    if (!activity.hasWindowFocus()) {
                        result.error(
                            "foreground_required",
                            "Request fitness permission while the app is foreground",
                            null,
                        )
                        return
                    }
                    if (permissionResult != null) {
                        result.error(
                            "permission_pending",
                            "A fitness permission request is already open",
                            null,
                        )
                        return
                    }
                    // A missing kind is reported like an unknown one.
                    val kind: String? = call.argument("kind")
                    // Motion needs ACTIVITY_RECOGNITION only on Q and later. On earlier versions
                    // the array is empty.
                    val permissions: Array<out String> = when (kind) {
                        "location" -> arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                        )
                        "motion" -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            arrayOf(Manifest.permission.ACTIVITY_RECOGNITION)
                        } else {
                            emptyArray()
                        }
                        else -> throw IllegalArgumentException("Unknown fitness permission kind")
                    }
                    // all() is true for an empty array, so a motion request below Q returns the
                    // capabilities at once without showing a dialog.
                    if (permissions.all {
                            activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
                        }
                    ) {
                        result.success(capabilities())
                        return
                    }
                    // The result is stored before the dialog opens, so it can be answered later.
                    // It is reset if the request throws, so one failed attempt does not block
                    // later ones with permission_pending. The rethrown error is then mapped by the
                    // catch blocks.
                    permissionResult = result
                    try {
                        activity.requestPermissions(permissions, PERMISSIONS_REQUEST)
                    } catch (error: Throwable) {
                        permissionResult = null
                        throw error
                    }
                }
                "openSettings" -> {
                    // Opens this app's system details page. If no activity handles the intent, the
                    // resulting ActivityNotFoundException becomes settings_unavailable.
                    val intent: Intent = Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.packageName, null),
                    )
                    activity.startActivity(intent)
                    result.success(null)
                }
                "start" -> {
                    // Either field still being set means a run is active or an earlier stopWorkout
                    // failed part way. For example, a failed service stop leaves service non-null.
                    if (serviceConnection != null || service != null) {
                        throw IllegalStateException(
                            "Fitness acquisition is already running or has not finished cleanup",
                        )
                    }
                    if (eventSink == null) {
                        throw IllegalStateException("Listen to fitness events before starting")
                    }
                    if (!activity.hasWindowFocus()) {
                        throw IllegalStateException("Start fitness acquisition in the foreground")
                    }
                    // A missing key yields null, and the elvis throw turns that into
                    // invalid_argument.
                    val gps: Boolean = call.argument("gps")
                        ?: throw IllegalArgumentException("gps is required")
                    val steps: Boolean = call.argument("steps")
                        ?: throw IllegalArgumentException("steps is required")
                    val acceleration: Boolean = call.argument("acceleration")
                        ?: throw IllegalArgumentException("acceleration is required")
                    val notificationChannel: String = call.argument("notificationChannel")
                        ?: throw IllegalArgumentException("notificationChannel is required")
                    val notificationTitle: String = call.argument("notificationTitle")
                        ?: throw IllegalArgumentException("notificationTitle is required")
                    val notificationBody: String = call.argument("notificationBody")
                        ?: throw IllegalArgumentException("notificationBody is required")
                    // Strings that are empty or contain only whitespace are rejected.
                    if (
                        notificationChannel.isBlank() ||
                        notificationTitle.isBlank() ||
                        notificationBody.isBlank()
                    ) {
                        throw IllegalArgumentException("Workout notification text must not be blank")
                    }
                    // No success is sent here. startWorkout keeps result as pendingResult and
                    // answers nothing itself.
                    startWorkout(
                        gps = gps,
                        steps = steps,
                        acceleration = acceleration,
                        notificationTitle = notificationTitle,
                        notificationChannel = notificationChannel,
                        notificationBody = notificationBody,
                        result = result,
                    )
                }
                "updateNotification" -> {
                    val title: String = call.argument("notificationTitle")
                        ?: throw IllegalArgumentException("notificationTitle is required")
                    val body: String = call.argument("notificationBody")
                        ?: throw IllegalArgumentException("notificationBody is required")
                    if (title.isBlank() || body.isBlank()) {
                        throw IllegalArgumentException("Workout notification text must not be blank")
                    }
                    // When service is null the safe call yields null, so the elvis throw reports
                    // fitness_unavailable.
                    service?.updateNotification(title, body)
                        ?: throw IllegalStateException("Fitness acquisition is not running")
                    result.success(null)
                }
                "stop" -> {
                    // Repeating "stop" with nothing running is harmless: the safe calls skip the
                    // service and the connection, and only stopService is issued.
                    stopWorkout()
                    result.success(null)
                }
                else -> result.notImplemented()
            }
        } catch (error: ActivityNotFoundException) {
            result.error("settings_unavailable", error.message, null)
        } catch (error: SecurityException) {
            result.error("permission_denied", error.message, null)
        } catch (error: IllegalArgumentException) {
            result.error("invalid_argument", error.message, null)
        } catch (error: IllegalStateException) {
            result.error("fitness_unavailable", error.message, null)
        }
    }

    /**
     * Builds a connection holding the requested sources and the notification text. It records the
     * connection and the result before starting anything, so a failure can clear them and a later
     * stopWorkout can cancel the pending start.
     */
    fun startWorkout(
        gps: Boolean,
        steps: Boolean,
        acceleration: Boolean,
        notificationChannel: String,
        notificationTitle: String,
        notificationBody: String,
        result: MethodChannel.Result,
    ) {
        val connection: FitnessServiceConnection = FitnessServiceConnection(
            this,
            gps,
            steps,
            acceleration,
            notificationChannel,
            notificationTitle,
            notificationBody,
        )
        val intent: Intent = Intent(activity, FitnessWorkoutService::class.java)
        serviceConnection = connection
        pendingResult = result
        try {
            // On O and later the start goes through NotificationFactory.startForegroundService.
            // Older versions use a plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationFactory.startForegroundService(activity, intent)
            } else {
                activity.startService(intent)
            }
            // bindService returns false when binding cannot happen. Throwing here sends control to
            // the cleanup below.
            if (!activity.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                throw IllegalStateException("Unable to bind workout service")
            }
        } catch (error: Exception) {
            serviceConnection = null
            pendingResult = null
            try {
                activity.stopService(intent)
            } catch (cleanupError: Exception) {
                error.addSuppressed(cleanupError)
            }
            throw error
        }
    }

    fun stopWorkout() {
        // The result is taken and cleared before it is answered, so it cannot be answered twice
        // even if the steps below throw.
        val deferredResult: MethodChannel.Result? = pendingResult
        pendingResult = null
        deferredResult?.error("fitness_start_cancelled", "Workout start was cancelled", null)

        // All three steps run even if an earlier one fails. The first error is kept, later ones
        // are added to it as suppressed, and it is thrown at the end.
        var stopError: Exception? = null
        try {
            service?.stopWorkout()
            service = null
        } catch (error: Exception) {
            stopError = error
        }
        try {
            serviceConnection?.let(activity::unbindService)
            serviceConnection = null
        } catch (error: Exception) {
            if (stopError == null) stopError = error else stopError.addSuppressed(error)
        }
        try {
            // Called with an explicit intent whatever the fields hold, so a service that was
            // started but never bound is also stopped.
            activity.stopService(Intent(activity, FitnessWorkoutService::class.java))
        } catch (error: Exception) {
            if (stopError == null) stopError = error else stopError.addSuppressed(error)
        }
        stopError?.let { throw it }
    }

    /**
     * Java callers see this as getCapabilities. The map is rebuilt from fresh hardware and
     * permission checks on every call.
     */
    @JvmName("getCapabilities")
    fun capabilities(): Map<String, Any> {
        // gps means a GPS provider exists. gpsEnabled is true only when the provider exists and is
        // also switched on.
        val gps: Boolean = locationManager.allProviders.contains(LocationManager.GPS_PROVIDER)
        val gpsEnabled: Boolean = gps &&
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val steps: Boolean = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null
        val acceleration: Boolean =
            sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION) != null
        // Only the fine location grant is checked, so a coarse-only grant reports false even
        // though the location request asks for both.
        val locationAuthorized: Boolean = activity.checkSelfPermission(
            Manifest.permission.ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED
        val backgroundLocationAuthorized: Boolean = true
        // Below Q this is reported as authorized, matching the empty permission array that
        // requestPermission uses for motion.
        val motionAuthorized: Boolean =
            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                activity.checkSelfPermission(
                    Manifest.permission.ACTIVITY_RECOGNITION,
                ) == PackageManager.PERMISSION_GRANTED
        // True on API level 34 (UPSIDE_DOWN_CAKE) and later.
        val indoorBackgroundRequiresMotion: Boolean =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
        return mapOf(
            "gps" to gps,
            "gpsEnabled" to gpsEnabled,
            "steps" to steps,
            "acceleration" to acceleration,
            "locationAuthorized" to locationAuthorized,
            "backgroundLocationAuthorized" to backgroundLocationAuthorized,
            "motionAuthorized" to motionAuthorized,
            "background" to true,
            "outdoorBackground" to true,
            "indoorBackgroundRequiresMotion" to indoorBackgroundRequiresMotion,
        )
    }

    /**
     * Passed to requestPermissions, so the permission callback can match on this same value.
     */
    private companion object {
        // Request code for the runtime permission dialog.
        const val PERMISSIONS_REQUEST: Int = 6208
    }
}
