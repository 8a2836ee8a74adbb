/*
 * PlatformAdapter is one class whose behaviour is chosen by the integer kind, and target holds
 * whatever object that kind works on. An instance built around a Vibrator answers Flutter method
 * calls for haptic feedback. It checks the strength and duration arguments, then builds timing and
 * amplitude arrays for the vibrator. The stream-handler callbacks either attach an event sink to a
 * holder or, for kind 11, register a contrast listener on UiModeManager and keep its session on
 * the activity so cancelling can tear it down. The future callbacks run a Task or close a
 * resource, depending on kind. Every other method casts target to its own type, so each must only
 * be called on an instance built with a matching target.
 */
package app.platform

import app.camera.LensFacing
import app.common.CallbackHolder
import app.camera.QuirkLookup
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import app.concurrent.Task
import io.flutter.plugin.common.EventChannel
import app.futures.FutureListener
import app.inject.ValueProvider
import app.inject.ContextHolder
import app.ui.DetachRunnable
import app.download.ServiceTeardownTask
import app.platform2.ContrastChangeForwarder
import app.platform2.NotificationFactory
import app.tasks.FlashModeSupport
import app.widget.AmplitudeConverter
import app.widget.Logger2
import app.widget.Checks
import app.audio.StreamHandlerImpl
import app.dynamicrange.DynamicRangeProfilesWrapper
import app.dynamicrange.DynamicRangesUnsupported
import app.quirk.QuirkRegistry
import app.insets.InsetsHandler
import app.resources.ClosableHolder
import app.resources.ClosableResource
import app.resources.ConfigHolder
import com.lordatix.ultrapod.MainActivity
import app.listeners.ListenerHolder
import app.codec.Codec
import app.decoding.Decoder
import app.feature.FeatureSession

import android.app.UiModeManager
import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.params.DynamicRangeProfiles
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.camera.camera2.internal.compat.quirk.CaptureSessionOnClosedNotCalledQuirk
import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedSurfaceCombinationsQuirk
import androidx.camera.camera2.internal.compat.quirk.SmallDisplaySizeQuirk
import androidx.camera.camera2.internal.compat.quirk.TorchFlashRequiredFor3aUpdateQuirk

import java.util.LinkedHashSet
import java.util.concurrent.atomic.AtomicBoolean

class PlatformAdapter : EventChannel.StreamHandler, MethodChannel.MethodCallHandler, FutureListener, ValueProvider, CallbackHolder {
    // Selects the behaviour of this instance; target is interpreted accordingly.
    @JvmField
    val kind: Int

    /**
     * Nothing checks target against kind; each method casts it to the type it needs, so calling a
     * method on an instance built for another kind throws ClassCastException.
     */
    @JvmField
    val target: Any?

    constructor(target: Any?, kind: Int) {
        this.target = target
        this.kind = kind
    }

    /**
     * Wraps the activity's vibrator service with kind 12; onMethodCall depends on this, since it
     * casts target to Vibrator.
     */
    constructor(context: MainActivity) : this(context.getSystemService("vibrator") as Vibrator, 12)

    /**
     * From API 30 the target is an InsetsHandler for the view; below that it is a nested
     * PlatformAdapter of kind 3 around the same view, and the outer instance gets kind 4.
     */
    constructor(view: View?) : this(if (Build.VERSION.SDK_INT >= 30) InsetsHandler(view, 3).also { it.view = view } else PlatformAdapter(view, 3), 4)

    /**
     * Builds a new FeatureSession on every call from the ContextHolder's context, with a fresh
     * Codec(9) and Decoder(9).
     */
    override fun get(): Any {
        val context2: Context = (target as ContextHolder).instance as Context
        return FeatureSession(context2, Codec(9), Decoder(9))
    }

    /**
     * Kinds 17 and 18 do nothing on success because onFailure handles their resources; any other
     * kind runs target as a Task.
     */
    override fun onSuccess(taskId: Any?) {
        when (kind) {
            17 -> {}
            18 -> {}
            else -> (target as Task).run()
        }
    }

    /**
     * Dispatches on the method name, and argument problems are reported rather than crashing: an
     * IllegalArgumentException becomes "invalid_argument" and a SecurityException becomes
     * "permission_denied".
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val vibrator: Vibrator = (target as Vibrator)
        val method = call.method as String?
        try {
            when (method) {
                "detent", "press", "success", "warning", "failure" -> {
                    val strength: Double = (call.argument<Number>("strength")
                        ?: throw IllegalArgumentException("strength is required")).toDouble()

                    // Strength must be finite, within 0 to 100 and a multiple of 10, so 30.0
                    // becomes 30 while 35.0, 110.0 or NaN are rejected; the isFinite check on the
                    // absolute value rules out NaN and infinities.
                    val id = if (!(Math.abs(strength).isFinite() && 0.0 <= strength && strength <= 100.0 && strength % 10.0 == 0.0)) {
                        throw IllegalArgumentException("strength must be 0–100 in steps of 10")
                    } else {
                        strength.toInt()
                    }
                    // Any running vibration is stopped before the new pattern starts, and this
                    // also happens for strength 0, so a zero request works as a silencing call.
                    vibrator.cancel()

                    if (id == 0) {
                        result.success(null)
                    } else if (!vibrator.hasVibrator()) {
                        result.error("feedback_unavailable", "This device has no vibrator", null)
                    } else {
                        // Timing arrays alternate off and on durations in milliseconds, starting
                        // with a 0 ms delay; "warning" takes the else branch, giving 0, 35, 60,
                        // 35.
                        val timing: LongArray
                        when (method) {
                            "detent" -> {
                                timing = longArrayOf(0, 25)
                            }

                            "press" -> {
                                timing = longArrayOf(0, 25, 40, 25)
                            }

                            "success" -> {
                                timing = longArrayOf(0, 25, 60, 35)
                            }

                            "failure" -> {
                                timing = longArrayOf(0, 35, 60, 35, 60, 45)
                            }

                            else -> {
                                timing = longArrayOf(0, 35, 60, 35)
                            }
                        }
                        if (Build.VERSION.SDK_INT >= 26) {
                            val can = vibrator.hasAmplitudeControl()
                            // Scales strength from 0–100 onto 0–255: strength 100 gives 255, and
                            // soft gives 114.75 before rounding. coerceAtLeast(1) keeps any
                            // nonzero strength from rounding to a silent amplitude, and -1 is the
                            // platform default amplitude used when amplitude control is missing.
                            val amp = (if (can) AmplitudeConverter.roundToInt(id * 255.0 / 100).coerceAtLeast(1) else -1)
                            val soft = (if (can) AmplitudeConverter.roundToInt(id * 255.0 * 0.45 / 100).coerceAtLeast(1) else -1)
                            val amps: IntArray
                            // Each amps array lines up element by element with its timing array,
                            // with 0 on the off segments. press is strong then soft, success is
                            // soft then strong, and failure is three strong pulses.
                            if (method == "detent") {
                                amps = intArrayOf(0, amp)
                            } else if (method == "press") {
                                amps = intArrayOf(0, amp, 0, soft)
                            } else if (method == "success") {
                                amps = intArrayOf(0, soft, 0, amp)
                            } else if (method == "failure") {
                                amps = intArrayOf(0, amp, 0, amp, 0, amp)
                            } else {
                                amps = intArrayOf(0, amp, 0, amp)
                            }
                            vibrator.vibrate(NotificationFactory.createWaveform(timing, amps))
                        } else {
                            // Below API 26 the pattern plays once, with -1 meaning no repeat, and
                            // amplitudes cannot be set.
                            vibrator.vibrate(timing, -1)
                        }
                        result.success(null)
                    }
                }

                "vibrate" -> {
                    // Both arguments are required, and a missing one is reported as
                    // invalid_argument.
                    val strength: Double = (call.argument<Number>("strength")
                        ?: throw IllegalArgumentException("strength is required")).toDouble()
                    val durationMillis: Double = (call.argument<Number>("durationMillis")
                        ?: throw IllegalArgumentException("durationMillis is required")).toDouble()

                    val id =
                        if (!(Math.abs(strength).isFinite() && 0.0 <= strength && strength <= 100.0 && strength % 10.0 == 0.0)) {
                            throw IllegalArgumentException("strength must be 0–100 in steps of 10")
                        } else {
                            strength.toInt()
                        }
                    // Duration must be a whole number of milliseconds from 1 to 1000, so 250.0
                    // becomes 250 while 0.5 or 1001.0 are rejected.
                    val duration =
                        if (!(Math.abs(durationMillis).isFinite() && 1.0 <= durationMillis && durationMillis <= 1000.0 && durationMillis % 1.0 == 0.0)) {
                            throw IllegalArgumentException("durationMillis must be an integer from 1–1000")
                        } else {
                            durationMillis.toLong()
                        }

                    if (id == 0) {
                        result.success(null)
                    } else if (!vibrator.hasVibrator()) {
                        result.error("feedback_unavailable", "This device has no vibrator", null)
                    } else {
                        // A single one-shot pulse of the given length, at the scaled amplitude
                        // when the vibrator supports it.
                        if (Build.VERSION.SDK_INT >= 26) {
                            val amplitude =
                                if (vibrator.hasAmplitudeControl())
                                    (AmplitudeConverter.roundToInt(id * 255.0 / 100).coerceAtLeast(1))
                                else
                                    -1
                            vibrator.vibrate(VibrationEffect.createOneShot(duration, amplitude))
                        } else {
                            vibrator.vibrate(duration)
                        }
                        result.success(null)
                    }
                }

                "cancel" -> {
                    vibrator.cancel()
                    result.success(null)
                }

                "capabilities" -> {
                    val vibration = vibrator.hasVibrator()
                    // amplitudeControl is false below API 26, because hasAmplitudeControl only
                    // exists from that level.
                    val can = Build.VERSION.SDK_INT >= 26 && vibrator.hasAmplitudeControl()
                    result.success(mapOf(Pair("vibration", vibration), Pair("amplitudeControl", can)))
                }

                else -> result.notImplemented()
            }
        } catch (e: IllegalArgumentException) {
            result.error("invalid_argument", e.message, null)
        } catch (e: SecurityException) {
            result.error("permission_denied", e.message, null)
        }
    }

    /**
     * Needs a View target; a null view does nothing, otherwise the soft keyboard is hidden for
     * that view's window token.
     */
    fun hideKeyboard() {
        val v: View? = (target as View?)
        v?.let {
            val imm = (it.context.getSystemService("input_method") as InputMethodManager)
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    /**
     * Kind 9 looks up TorchFlashRequiredFor3aUpdateQuirk, and every other kind looks up
     * CaptureSessionOnClosedNotCalledQuirk.
     */
    constructor(quirks: QuirkLookup, kind: Int) : this(
        when (kind) {
            9 -> quirks.get(TorchFlashRequiredFor3aUpdateQuirk::class.java)
            else -> quirks.get(CaptureSessionOnClosedNotCalledQuirk::class.java)
        }, kind
    )

    /**
     * Kind 16 gives an empty insertion-ordered set used by addLensFacing, kind 13 an AtomicBoolean
     * starting false, kind 6 the ExtraSupportedSurfaceCombinationsQuirk entry, and any other kind
     * SmallDisplaySizeQuirk.
     */
    constructor(kind1: Int) : this(
        when (kind1) {
            16 -> LinkedHashSet<LensFacing>()
            13 -> AtomicBoolean(false)
            6 -> QuirkRegistry.quirks.get(ExtraSupportedSurfaceCombinationsQuirk::class.java)
            else -> QuirkRegistry.quirks.get(SmallDisplaySizeQuirk::class.java)
        }, kind1
    )

    fun addLensFacing(id: Int) {
        // Rejects -1 before adding, and only works on an instance of kind 16, whose target is the
        // LensFacing set.
        Checks.checkArgument("The specified lens facing is invalid.", id != -1)
        (this.target as LinkedHashSet<LensFacing>).add(LensFacing(id))
    }

    /**
     * Kinds 17 and 18 close their resource when the future fails; other kinds ignore failures.
     */
    override fun onFailure(str: Throwable) {
        when (kind) {
            17 -> (target as ClosableResource).close()
            18 -> (target as ClosableHolder).close()
        }
    }

    private fun handleError(error: Throwable) {}

    fun showKeyboard() {
        val v: View? = (target as View?)
        v?.let {
            // The view takes focus itself if it is a text editor or in edit mode; otherwise the
            // root's current focus is used, falling back to the root's content view.
            val curFocus = if (it.isInEditMode || it.onCheckIsTextEditor()) {
                it.requestFocus()
                it
            } else {
                it.rootView.findFocus()
            } ?: it.rootView.findViewById<View>(android.R.id.content)

            // Work is posted only when the chosen view has window focus, so it runs later on that
            // view's message queue.
            if (curFocus != null && curFocus.hasWindowFocus()) {
                curFocus.post(DetachRunnable(curFocus, 23))
            }
        }
    }

    fun flush() {
        val holderSource: ConfigHolder? = (this.target as ConfigHolder?)
        // Locks on pendingValue so that taking and clearing the pending value happens as one step.
        // A refresh runs only when the value differs: with pending 5 and current 5 the value is
        // cleared and nothing is refreshed. The !! throws if target is null.
        synchronized(holderSource!!.pendingValue) {
            val value: Int? = holderSource.pendingValue.getAndSet(null)
            if (value != null) {
                if (value != holderSource.currentValue()) {
                    holderSource.refresh()
                }
            }
        }
    }

    override fun onCancel(arguments: Any?) {
        // Undoes onListen per kind: it clears the sink, or for kind 11 tears down the contrast
        // session and clears both fields on the activity.
        when (kind) {
            14 -> (target as ListenerHolder).eventSink = null
            11 -> {
                val activity: MainActivity = (target as MainActivity)
                activity.routeSession?.teardown()
                activity.routeSession = null
                activity.lastRoute = null
            }
            else -> (target as StreamHandlerImpl).eventSink = null
        }
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        when (kind) {
            14 -> (target as ListenerHolder).eventSink = events
            11 -> {
                val activity: MainActivity = (target as MainActivity)
                // Below API 34 only "supported: false" is sent and nothing is registered, so the
                // later onCancel finds no session to tear down.
                if (Build.VERSION.SDK_INT < 34) {
                    events.success(mapOf(Pair("supported", java.lang.Boolean.valueOf(false))))
                } else {
                    val manager: UiModeManager? = (activity.getSystemService(UiModeManager::class.java))
                    // A fresh object for each listen, shared by the forwarder and
                    // activity.lastRoute.
                    val route: Any = Any()
                    val listener = ContrastChangeForwarder(activity, route, events, manager)
                    activity.lastRoute = route
                    // The session is stored before the listener is registered, so onCancel can
                    // always reach it.
                    activity.routeSession = ServiceTeardownTask(manager, listener, 3)
                    manager!!.addContrastChangeListener(activity.getMainExecutor(), listener)
                    // The first event reports support and the current contrast, so the stream
                    // starts with a value before any change arrives.
                    events.success(mapOf(Pair("supported", java.lang.Boolean.valueOf(true)), Pair("contrast", java.lang.Float.valueOf(manager.getContrast()))))
                }
            }

            else -> (target as StreamHandlerImpl).eventSink = events as N4.h
        }
    }

    /**
     * Returns false when the quirk is absent. Otherwise it returns true below API 28, or when
     * FlashModeSupport does not report mode 5; the result is also logged.
     */
    fun shouldUseTorch(): Boolean {
        val quirk: TorchFlashRequiredFor3aUpdateQuirk? = (target as TorchFlashRequiredFor3aUpdateQuirk?)
        val n: Boolean = quirk?.let {
            !(Build.VERSION.SDK_INT >= 28 && FlashModeSupport.getSupportedMode(it.a, 5) == 5)
        } ?: false
        Logger2.debug("UseFlashModeTorchFor3aUpdate", "shouldUseFlashModeTorch: $n")
        return n
    }

    companion object {
        /**
         * From API 33, when the characteristics include dynamic range profiles, this returns a
         * kind-1 adapter wrapping them; in every other case it returns
         * DynamicRangesUnsupported.DEFAULT.
         */
        @JvmStatic
        fun fromCharacteristics(params: CameraCharacteristicsWrapper): PlatformAdapter {
            var result: PlatformAdapter? = null
            if (Build.VERSION.SDK_INT >= 33) {
                (params.get(CameraCharacteristics.REQUEST_AVAILABLE_DYNAMIC_RANGE_PROFILES) as DynamicRangeProfiles?)?.let { body ->
                    Checks.checkArgument(
                        "DynamicRangeProfiles can only be converted to DynamicRangesCompat on API 33 or higher.",
                        Build.VERSION.SDK_INT >= 33
                    )
                    result = PlatformAdapter(DynamicRangeProfilesWrapper(body), 1)
                }
            }
            return result ?: DynamicRangesUnsupported.DEFAULT
        }
    }
}
