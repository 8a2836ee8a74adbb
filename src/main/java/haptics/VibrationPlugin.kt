/*
 * Plays vibration feedback for calls that arrive over a Flutter method channel, and reports what
 * the device can do. onMethodCall checks the arguments through parseStrength and its own checks.
 * It sends raw vibrations to playEffect or to the legacy pattern call, and sends named feedback to
 * playFeedback, which tries a predefined system effect before it builds a timed waveform. Each
 * branch picks its path from the runtime SDK level, and hasAmplitudeControl and hasEffect decide
 * whether amplitude scaling and presets are used. Argument and permission exceptions are caught
 * once at the top and turned into channel errors.
 */
package haptics

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import bridge.HapticType
import android.content.Context
import android.media.AudioAttributes
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import io.flutter.plugin.platform.b_2
import kotlin.math.roundToInt

/**
 * The lazy audio attributes are only read on paths taken below API 33, so on newer devices they
 * are never built.
 */
class VibrationPlugin(
    val context: Context,
    val vibrator: Vibrator,
    val defaultAudioAttributes: Lazy<AudioAttributes>,
) : MethodChannel.MethodCallHandler {
    /**
     * Each branch answers the result once, and the early returns stop before a second reply can
     * follow.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        try {
            when (call.method) {
                "capabilities" -> result.success(mapOf(
                    "vibration" to vibrator.hasVibrator(),
                    "amplitudeControl" to hasAmplitudeControl(),
                ))
                "diagnostics" -> result.success(diagnostics())
                "cancel" -> { vibrator.cancel(); result.success(null) }
                "vibrate" -> {
                    val strength = parseStrength(call)
                    val duration = call.argument<Number>("durationMillis")?.toDouble()
                        ?: throw IllegalArgumentException("durationMillis is required")
                    // Only whole milliseconds pass. 250.0 passes, 250.5 fails the remainder test,
                    // and 0 or 1001 fall outside the range; each failure raises
                    // IllegalArgumentException, which the catch below reports as invalid_argument.
                    require(duration in 1.0..1000.0 && duration % 1.0 == 0.0) {
                        "durationMillis must be an integer from 1–1000"
                    }
                    // Here a strength of zero is a silent success and nothing is cancelled, unlike
                    // the feedback branch.
                    if (strength == 0) { result.success(null); return }
                    when {
                        !vibrator.hasVibrator() -> result.error(
                            "feedback_unavailable", "This device has no vibrator", null,
                        )
                        // One-shot effects need API 26. With amplitude control, strength 60 gives
                        // 60×255/100 = 153. Without it, -1 asks for the device default amplitude.
                        Build.VERSION.SDK_INT >= 26 -> {
                            playEffect(
                                VibrationEffect.createOneShot(
                                    duration.toLong(),
                                    if (hasAmplitudeControl()) scaleAmplitude(strength, 1.0) else -1,
                                )
                            )
                            result.success(null)
                        }
                        else -> {
                            // Below API 26 the pattern is 0 ms off, then the duration on, and -1
                            // plays it once without repeating.
                            vibrator.vibrate(longArrayOf(0, duration.toLong()), -1, defaultAudioAttributes.value)
                            result.success(null)
                        }
                    }
                }
                "press", "detent", "success", "warning", "failure" -> {
                    val strength = parseStrength(call)
                    // A strength of zero cancels any running vibration and still reports success,
                    // so it stops feedback without an error.
                    if (strength == 0) { vibrator.cancel(); result.success(null); return }
                    if (!vibrator.hasVibrator()) {
                        result.error("feedback_unavailable", "This device has no vibrator", null)
                        return
                    }
                    playFeedback(
                        when (call.method) {
                            "press" -> HapticType.PRESS
                            "success" -> HapticType.SUCCESS
                            "warning" -> HapticType.WARNING
                            "failure" -> HapticType.FAILURE
                            else -> HapticType.DETENT
                        }, strength,
                    )
                    result.success(null)
                }
                else -> result.notImplemented()
            }
        } catch (error: IllegalArgumentException) {
            // This covers the require checks, the missing-argument throws and any
            // IllegalArgumentException raised by the vibrator calls. A SecurityException is
            // reported apart as permission_denied.
            result.error("invalid_argument", error.message, null)
        } catch (error: SecurityException) {
            result.error("permission_denied", error.message, null)
        }
    }

    fun playEffect(effect: VibrationEffect) {
        // From API 33 the vibrate overload is used with the value from b_2.j(). Below that the
        // default audio attributes are passed instead.
        if (Build.VERSION.SDK_INT >= 33) {
            vibrator.vibrate(effect, b_2.j())
            return
        }
        vibrator.vibrate(effect, defaultAudioAttributes.value)
    }

    /**
     * The order of fallbacks is a predefined effect on API 29+ when supported, then a waveform
     * with amplitudes on API 26+, then a plain timing pattern.
     */
    fun playFeedback(type: HapticType, strength: Int) {
        // Prefer a predefined system effect when the device supports it
        if (Build.VERSION.SDK_INT >= 29) {
            val predefined = when (type) {
                // Press is graded by strength: 30 or less gives a tick, 40–70 a click, and 80 or
                // more a heavy click. Detent moves from tick to click at 80. Warning and failure
                // have no preset and always use the waveform.
                HapticType.PRESS -> when { strength <= 30 -> VibrationEffect.EFFECT_TICK; strength <= 70 -> VibrationEffect.EFFECT_CLICK; else -> VibrationEffect.EFFECT_HEAVY_CLICK }
                HapticType.DETENT -> if (strength >= 80) VibrationEffect.EFFECT_CLICK else VibrationEffect.EFFECT_TICK
                HapticType.SUCCESS -> VibrationEffect.EFFECT_DOUBLE_CLICK
                HapticType.WARNING, HapticType.FAILURE -> null
            }
            // hasEffect is false below API 30, so on API 29 every type falls through to the
            // waveform even though this block runs.
            if (predefined != null && hasEffect(predefined)) {
                playEffect(VibrationEffect.createPredefined(predefined)); return
            }
        }

        val hasAmplitude = hasAmplitudeControl()
        // Without amplitude control each pulse is longer: unit goes from 25 to 45 ms and gap from
        // 35 to 55 ms.
        val unit = if (hasAmplitude) 25L else 45L; val gap = if (hasAmplitude) 35L else 55L
        val timings = when (type) {
            // Timings switch between off and on, starting with an off segment. For failure with
            // amplitude control the timings are 0,35,60,35,60,45, which is three pulses over 235
            // ms.
            HapticType.PRESS -> longArrayOf(0, unit, 40, unit)
            HapticType.DETENT -> longArrayOf(0, unit)
            HapticType.SUCCESS -> longArrayOf(0, unit, 60, gap)
            HapticType.WARNING -> longArrayOf(0, gap, 60, gap)
            HapticType.FAILURE -> longArrayOf(0, gap, 60, gap, 60, gap + 10)
        }
        // Below API 26 no amplitudes can be set, so these timings play at the motor's fixed
        // strength and strength has no effect.
        if (Build.VERSION.SDK_INT < 26) {
            vibrator.vibrate(timings, -1, defaultAudioAttributes.value); return
        }
        // Strength 50 gives strong 128 (127.5 rounded) and mild 57 (57.375 rounded). A value of -1
        // leaves a pulse at the default amplitude.
        val strong = if (hasAmplitude) scaleAmplitude(strength, 1.0) else -1
        val mild = if (hasAmplitude) scaleAmplitude(strength, 0.45) else -1
        // The amplitudes line up index for index with the timings, with zeros on the off segments.
        // Press ends with a softer second pulse, and success begins with one.
        playEffect(VibrationEffect.createWaveform(
            timings,
            when (type) {
                HapticType.PRESS -> intArrayOf(0, strong, 0, mild)
                HapticType.DETENT -> intArrayOf(0, strong)
                HapticType.SUCCESS -> intArrayOf(0, mild, 0, strong)
                HapticType.WARNING -> intArrayOf(0, strong, 0, strong)
                HapticType.FAILURE -> intArrayOf(0, strong, 0, strong, 0, strong)
            },
            -1,
        ))
    }

    /**
     * Only 0, 10, …, 100 are accepted, and values such as 30.0 become 30. A missing argument, 55
     * or 110 raises IllegalArgumentException.
     */
    fun parseStrength(call: MethodCall): Int {
        val value = call.argument<Number>("strength")?.toDouble()
            ?: throw IllegalArgumentException("strength is required")
        require(value in 0.0..100.0 && value % 10.0 == 0.0) { "strength must be 0–100 in steps of 10" }
        return value.toInt()
    }

    // Maps a 0–100 strength and a weight to a vibration amplitude in 1..255
    fun scaleAmplitude(strength: Int, weight: Double): Int =
        (strength * 255.0 * weight / 100).roundToInt().coerceIn(1, 255)

    /**
     * presetSupport is null below API 30. path is predefined when any of the four presets is
     * supported, and otherwise depends on amplitude control. systemHapticEnabled counts a missing
     * setting as enabled.
     */
    @Suppress("DEPRECATION")
    fun diagnostics() = mapOf(
        "platform" to "android",
        "sdk" to Build.VERSION.SDK_INT,
        "vibration" to vibrator.hasVibrator(),
        "amplitudeControl" to hasAmplitudeControl(),
        "presetSupport" to if (Build.VERSION.SDK_INT >= 30) mapOf(
            "click" to hasEffect(VibrationEffect.EFFECT_CLICK),
            "tick" to hasEffect(VibrationEffect.EFFECT_TICK),
            "heavyClick" to hasEffect(VibrationEffect.EFFECT_HEAVY_CLICK),
            "doubleClick" to hasEffect(VibrationEffect.EFFECT_DOUBLE_CLICK),
        ) else null,
        "path" to if (hasEffect(VibrationEffect.EFFECT_CLICK) || hasEffect(VibrationEffect.EFFECT_TICK)
            || hasEffect(VibrationEffect.EFFECT_HEAVY_CLICK) || hasEffect(VibrationEffect.EFFECT_DOUBLE_CLICK)) "predefined"
        else if (hasAmplitudeControl()) "waveform-amplitude" else "waveform-erm",
        "systemHapticEnabled" to (Settings.System.getInt(context.contentResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) == 1),
        "powerSave" to (
            context.getSystemService(Context.POWER_SERVICE) as android.os.PowerManager
            ).isPowerSaveMode,
        "ringerMode" to (
            context.getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager
            ).ringerMode,
    )

    /**
     * Below API 26 this is false, and the vibrator is not asked.
     */
    fun hasAmplitudeControl() = Build.VERSION.SDK_INT >= 26 && vibrator.hasAmplitudeControl()
    /**
     * An effect counts as supported only when areAllEffectsSupported returns 1, the yes value, so
     * unknown or no both mean unsupported. Below API 30 the call is skipped.
     */
    fun hasEffect(effect: Int) = Build.VERSION.SDK_INT >= 30 && vibrator.areAllEffectsSupported(effect) == 1
}
