/*
 * Serves a Flutter method channel and event channel that report the current audio output and open
 * the system output picker. Both the "current" call and every stream event are built by devices():
 * on API 33+ it asks AudioManager for the devices chosen for media playback, and on older releases
 * it reads MediaRouter's selected live-audio route. onListen stores the sink and registers the
 * route and device callbacks, and stopListening undoes that. sendDeviceList does nothing until
 * onListen has stored a sink. SecurityException and IllegalStateException are turned into channel
 * errors rather than left to propagate.
 */
package app.platform2

import android.app.Activity
import android.app.MediaRouteButton
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.MediaRouter
import android.media.MediaRouter2
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import callbacks.AudioDeviceListener
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

internal class AudioRouteHandler(private val activity: Activity) :
    MethodChannel.MethodCallHandler,
    EventChannel.StreamHandler {
    /**
     * Both services are asserted non-null when the handler is constructed, so a missing service
     * fails at construction rather than on the first call.
     */
    private val audioManager = activity.getSystemService(AudioManager::class.java)!!
    private val mediaRouter = activity.getSystemService(MediaRouter::class.java)!!
    /**
     * Device-change callbacks are delivered on the main thread through this handler.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val routeCallback = RouteChangeListener(this)
    private val deviceCallback = AudioDeviceListener(this, 2)
    private var eventSink: EventChannel.EventSink? = null
    /**
     * This records whether addCallback succeeded, so stopListening removes callbacks only after
     * they were added. A SecurityException thrown by addCallback leaves it false.
     */
    private var callbackRegistered = false

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Both branches report a SecurityException as audio_route_permission and an
        // IllegalStateException, such as the empty-device check in devices(), as
        // audio_route_unavailable.
        when (call.method as String?) {
            "current" -> try {
                result.success(devices())
            } catch (error: SecurityException) {
                result.error("audio_route_permission", error.message, null)
            } catch (error: IllegalStateException) {
                result.error("audio_route_unavailable", error.message, null)
            }
            "showPicker" -> try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    // On API 34+ the system switcher is asked to show itself. A false return is
                    // reported as a not-foreground error, and no success follows.
                    val shown = MediaRouter2.getInstance(activity).showSystemOutputSwitcher()
                    if (!shown) {
                        result.error(
                            "audio_route_not_foreground",
                            "The output switcher requires a visible foreground activity",
                            null,
                        )
                        return
                    }
                } else {
                    // Older releases reuse the framework MediaRouteButton's chooser dialog,
                    // restricted to live-audio routes.
                    val routeButton = MediaRouteButton(activity)
                    routeButton.routeTypes = MediaRouter.ROUTE_TYPE_LIVE_AUDIO
                    // The zero-sized button is attached to the decor view only while its dialog is shown.
                    val decorView = activity.window.decorView as ViewGroup
                    decorView.addView(routeButton, ViewGroup.LayoutParams(0, 0))
                    try {
                        routeButton.showDialog()
                    } finally {
                        decorView.removeView(routeButton)
                    }
                }
                // Success is reached only after either picker path completes without an error
                // reply.
                result.success(null)
            } catch (error: SecurityException) {
                result.error("audio_route_permission", error.message, null)
            } catch (error: IllegalStateException) {
                result.error("audio_route_unavailable", error.message, null)
            }
            else -> result.notImplemented()
        }
    }

    override fun onListen(arguments: Any?, eventSink: EventChannel.EventSink) {
        // The sink is stored before registration so that the sendDeviceList call below can emit.
        this.eventSink = eventSink
        try {
            mediaRouter.addCallback(
                MediaRouter.ROUTE_TYPE_LIVE_AUDIO,
                routeCallback,
                MediaRouter.CALLBACK_FLAG_UNFILTERED_EVENTS,
            )
            callbackRegistered = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                audioManager.registerAudioDeviceCallback(deviceCallback, handler)
            }
            // An initial snapshot is sent at once, so listeners get the current output without
            // waiting for a change.
            sendDeviceList()
        } catch (error: SecurityException) {
            // The registrations made so far are undone and the stored sink is cleared before the
            // error goes out on the parameter sink.
            stopListening()
            eventSink.error("audio_route_permission", error.message, null)
        }
    }

    override fun onCancel(arguments: Any?) {
        stopListening()
    }

    fun sendDeviceList() {
        // This returns silently when no stream is active, so it can be called at any time.
        val sink = eventSink ?: return
        try {
            sink.success(devices())
        } catch (error: SecurityException) {
            sink.error("audio_route_permission", error.message, null)
        } catch (error: IllegalStateException) {
            sink.error("audio_route_unavailable", error.message, null)
        }
    }

    /**
     * The result has the form {"devices": [{"name", "bluetooth"}, ...]}. For example, a single
     * A2DP headset yields one entry with bluetooth set to true.
     */
    fun devices(): Map<String, Any?> {
        val devices = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val attributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
            val deviceInfos = audioManager.getAudioDevicesForAttributes(attributes)
            // An empty list throws IllegalStateException, which callers report as
            // audio_route_unavailable.
            check(deviceInfos.isNotEmpty()) { "No output returned for music audio attributes" }
            deviceInfos.map { device ->
                mapOf(
                    "name" to device.productName.toString(),
                    "bluetooth" to (
                        device.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                            device.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                        ),
                )
            }
        } else {
            // Before API 33 the result always holds exactly one entry, the selected live-audio
            // route.
            val route = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO)
            listOf(
                mapOf(
                    "name" to route.name.toString(),
                    "bluetooth" to (route.deviceType == MediaRouter.RouteInfo.DEVICE_TYPE_BLUETOOTH),
                ),
            )
        }
        return mapOf("devices" to devices)
    }

    fun stopListening() {
        if (callbackRegistered) {
            mediaRouter.removeCallback(routeCallback)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                audioManager.unregisterAudioDeviceCallback(deviceCallback)
            }
        }
        // The flag and sink are reset unconditionally, so a second call, or a call without
        // onListen, only clears state that is already clear.
        callbackRegistered = false
        eventSink = null
    }
}
