/*
 * Reports the media audio output route to a channel, both on request and as an event stream, and
 * opens the platform output picker. snapshot builds a map whose "devices" list holds name and
 * bluetooth entries, taken from AudioManager on API 33+ and from MediaRouter's selected live-audio
 * route before that. onListen stores the sink, registers the route callback (plus a device
 * callback on API 33+) and pushes one snapshot. Each callback then re-sends a fresh snapshot until
 * stopListening unregisters them and clears the sink. Security and state failures become error
 * codes instead of exceptions.
 */
package app.bridge

import android.annotation.SuppressLint
import android.app.Activity
import android.app.MediaRouteButton
import android.media.AudioAttributes
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.MediaRouter
import android.media.MediaRouter2
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import app.call.MethodCall
import app.channel.EventSink
import app.channel.EventStreamHandler
import app.channel.MethodCallHandler
import app.result.MethodResult

/** Android media-output routing and platform picker integration. */
internal class AudioRouteHandler(private val activity: Activity) :
    EventStreamHandler, MethodCallHandler {
  private val audioManager = activity.getSystemService(AudioManager::class.java)
  private val mediaRouter = activity.getSystemService(MediaRouter::class.java)
  private val handler = Handler(Looper.getMainLooper())
  private var eventSink: EventSink? = null
  /**
   * True only after addCallback succeeds, so stopListening never removes callbacks that were not
   * added.
   */
  private var registered = false

  private val routeCallback = RouteChangeCallback { sendCurrentRoute() }

  @SuppressLint("InlinedApi")
  fun snapshot(): Map<String, Any?> {
    val routes: List<Map<String, Any?>>
    // API 33+ lists every device the system would use for music, while older versions report just
    // one selected route, so the list then always has one entry.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      val attributes =
          AudioAttributes.Builder()
              .setUsage(AudioAttributes.USAGE_MEDIA)
              .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
              .build()
      val devices = audioManager.getAudioDevicesForAttributes(attributes)
      // error throws IllegalStateException, which both callers report as
      // "audio_route_unavailable".
      if (devices.isEmpty()) error("No output returned for music audio attributes")
      routes =
          devices.map { device ->
            mapOf(
                "name" to device.productName.toString(),
                "bluetooth" to
                    (device.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                        device.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO),
            )
          }
    } else {
      @Suppress("DEPRECATION")
      val route = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO)
      routes =
          listOf(
              mapOf(
                  "name" to route.name.toString(),
                  "bluetooth" to (route.deviceType == MediaRouter.RouteInfo.DEVICE_TYPE_BLUETOOTH),
              ),
          )
    }
    return mapOf("devices" to routes)
  }

  /**
   * Registered only on API 33+; any add or remove re-sends the whole snapshot rather than the
   * changed devices.
   */
  private val deviceCallback =
      object : AudioDeviceCallback() {
        override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>?) =
            sendCurrentRoute()

        override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>?) =
            sendCurrentRoute()
      }

  fun stopListening() {
    if (registered) {
      mediaRouter.removeCallback(routeCallback)
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        audioManager.unregisterAudioDeviceCallback(deviceCallback)
      }
    }
    // Cleared even when nothing was registered, so a later onListen starts fresh and
    // sendCurrentRoute stops emitting.
    registered = false
    eventSink = null
  }

  private fun sendCurrentRoute() {
    // With no listener attached, route changes are dropped silently.
    val sink = eventSink ?: return
    try {
      sink.success(snapshot())
    } catch (error: SecurityException) {
      sink.error("audio_route_permission", error.message, null)
    } catch (error: IllegalStateException) {
      sink.error("audio_route_unavailable", error.message, null)
    }
  }

  override fun onListen(arguments: Any?, events: EventSink?) {
    eventSink = events
    try {
      @Suppress("DEPRECATION")
      mediaRouter.addCallback(
          MediaRouter.ROUTE_TYPE_LIVE_AUDIO,
          routeCallback,
          MediaRouter.CALLBACK_FLAG_UNFILTERED_EVENTS,
      )
      // Set only after addCallback returns, so if it throws, stopListening skips the removal.
      registered = true
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        audioManager.registerAudioDeviceCallback(deviceCallback, handler)
      }
      // Sends the current state at once instead of waiting for the first change.
      sendCurrentRoute()
    } catch (error: SecurityException) {
      stopListening()
      // stopListening has just cleared eventSink, so the error goes through the events argument.
      events?.error("audio_route_permission", error.message, null)
    }
  }

  override fun onCancel(arguments: Any?) = stopListening()

  override fun onMethodCall(call: MethodCall, result: MethodResult) {
    // Only "current" and "showPicker" are supported; any other name is reported as not
    // implemented.
    if (call.method != "current" && call.method != "showPicker") {
      result.notImplemented()
      return
    }
    try {
      if (call.method == "current") {
        result.success(snapshot())
        return
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        // From API 34 on, use MediaRouter2's system-owned output switcher.
        @Suppress("RestrictedApi")
        val launched = MediaRouter2.getInstance(activity).showSystemOutputSwitcher()
        // False means the switcher was not shown, which this code treats as the activity not being
        // in the foreground.
        if (!launched) {
          result.error(
              "audio_route_not_foreground",
              "The output switcher requires a visible foreground activity",
              null,
          )
          return
        }
      } else {
        // Older versions open the route chooser dialog through a temporary, invisible button.
        val button = MediaRouteButton(activity)
        button.routeTypes = MediaRouter.ROUTE_TYPE_LIVE_AUDIO
        val decor = activity.window.decorView as ViewGroup
        // Attached with a 0 by 0 size so it stays invisible, and the finally block removes it even
        // if showDialog throws.
        decor.addView(button, ViewGroup.LayoutParams(0, 0))
        try {
          button.showDialog()
        } finally {
          decor.removeView(button)
        }
      }
      // Both picker paths report success once the picker is opened; the route the user picks is
      // not returned here.
      result.success(null)
    } catch (error: SecurityException) {
      result.error("audio_route_permission", error.message, null)
    } catch (error: IllegalStateException) {
      result.error("audio_route_unavailable", error.message, null)
    }
  }
}
