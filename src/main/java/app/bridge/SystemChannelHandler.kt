/*
 * Answers Flutter method-channel calls that need Android system services. These cover music-stream
 * volume, app and device metadata, battery and thermal state, window brightness and system bars,
 * launcher icons, and sharing files or opening links. Each call is dispatched first on the
 * constructor's variant and then on the method name. Every call ends in exactly one success, error
 * or notImplemented reply on the given result. Apart from reading and writing the activity's
 * window attributes, flags and system-bar field, the branches share no state.
 */
package app.bridge

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.view.WindowManager
import androidx.core.content.FileProvider
import com.lordatix.ultrapod.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import app.compat.stackTraceString
import java.io.File
import java.io.IOException

/**
 * The variant picks which group of method names this instance answers. Any variant other than 0 to
 * 5 falls through to the sharing and link group, and every group answers an unknown name with
 * notImplemented.
 */
internal class SystemChannelHandler(private val activity: MainActivity, private val variant: Int) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (variant) {
            0 -> when (call.method) { "packageName" -> result.success(activity.packageName) else -> result.notImplemented() }

            1 -> when (call.method) {
                "set" -> {
                    // A missing level, NaN, infinity or anything outside 0 to 1 fails the takeIf
                    // check and returns an error before the audio service is touched.
                    val level = (call.argument<Number>("level")?.toDouble()?.takeIf { it.isFinite() && it in 0.0..1.0 }) ?: return result.error("invalid_volume_level", "Volume level must be between 0 and 1", null)
                    try {
                        val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                        val minimum = if (Build.VERSION.SDK_INT >= 28) audio.getStreamMinVolume(AudioManager.STREAM_MUSIC) else 0
                        val maximum = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                        // The fraction is mapped onto the stream's index range and rounded
                        // half-to-even. For example, with minimum 0 and maximum 15, level 0.5
                        // gives rint(7.5) = 8 and level 0.3 gives rint(4.5) = 4. Flags are 0, so
                        // no system volume panel is shown.
                        audio.setStreamVolume(AudioManager.STREAM_MUSIC, minimum + Math.rint(level * (maximum - minimum)).toInt(), 0)
                        // The reply carries the index read back from the stream after setting it,
                        // not the computed one, together with the range used.
                        result.success(mapOf("current" to audio.getStreamVolume(AudioManager.STREAM_MUSIC), "minimum" to minimum, "maximum" to maximum))
                    } catch (error: SecurityException) { result.error("volume_permission", error.message, null) }
                }
                "read" -> try {
                    val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    // getStreamMinVolume exists only from API 28, so older devices treat the
                    // lowest index as 0.
                    val minimum = if (Build.VERSION.SDK_INT >= 28) audio.getStreamMinVolume(AudioManager.STREAM_MUSIC) else 0
                    result.success(mapOf("current" to audio.getStreamVolume(AudioManager.STREAM_MUSIC), "minimum" to minimum, "maximum" to audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)))
                } catch (error: SecurityException) { result.error("volume_permission", error.message, null) }
                "adjust" -> {
                    val step = call.argument<Int>("step")
                    // A missing argument arrives as null, which fails this check just like any
                    // value other than -1 or 1.
                    if (step != -1 && step != 1) return result.error("invalid_volume_step", "Volume step must be -1 or 1", null)
                    try {
                        val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                        // Unlike "set", this relies on the system to step by one notch and passes
                        // FLAG_SHOW_UI, so the volume panel appears.
                        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, if (step == 1) AudioManager.ADJUST_RAISE else AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI)
                        result.success(null)
                    } catch (error: SecurityException) { result.error("volume_permission", error.message, null) }
                }
                else -> result.notImplemented()
            }

            2 -> when (call.method) {
                "version" -> result.success(activity.packageManager.getPackageInfo(activity.packageName, 0).versionName)
                "metadata" -> {
                    val package_ = activity.packageManager.getPackageInfo(activity.packageName, 0)
                    result.success(mapOf(
                        "appVersion" to package_.versionName,
                        "buildNumber" to (if (Build.VERSION.SDK_INT >= 28) package_.longVersionCode else package_.versionCode.toLong()).toString(),
                        "deviceModel" to Build.MODEL,
                        "osVersion" to Build.VERSION.RELEASE,
                    ))
                }
                else -> result.notImplemented()
            }

            3 -> when (call.method) {
                "read" -> {
                    // Registering a null receiver for the sticky battery broadcast returns the
                    // last battery intent without subscribing to later ones.
                    val battery = activity.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
                    val level = battery?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
                    val scale = battery?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
                    // A missing intent yields -1 for both extras. Any negative level, non-positive
                    // scale, or level above scale is reported as unavailable instead of producing
                    // a bad fraction.
                    if (level < 0 || scale <= 0 || level > scale) return result.error("battery_unavailable", "Battery level is unavailable", null)
                    // A device reporting FULL status is also counted as charging.
                    val charging = battery?.getIntExtra(BatteryManager.EXTRA_STATUS, -1).let { it == BatteryManager.BATTERY_STATUS_CHARGING || it == BatteryManager.BATTERY_STATUS_FULL }
                    val powerManager = activity.getSystemService(PowerManager::class.java)
                    // Thermal status is reduced to a small scale: NONE is 0, LIGHT is 2, MODERATE
                    // is 3, and every higher status is 4. Devices below API 29 always report 0.
                    val thermalLevel = if (Build.VERSION.SDK_INT >= 29) when (powerManager.currentThermalStatus) {
                        PowerManager.THERMAL_STATUS_NONE -> 0
                        PowerManager.THERMAL_STATUS_LIGHT -> 2
                        PowerManager.THERMAL_STATUS_MODERATE -> 3
                        else -> 4
                    } else 0
                    // The level is a fraction, so a level of 45 on a scale of 100 gives 0.45. The
                    // temperature extra is passed through raw, in tenths of a degree Celsius, and
                    // falls back to 0 when absent.
                    result.success(mapOf("level" to level.toDouble() / scale, "charging" to charging, "lowPower" to powerManager.isPowerSaveMode, "thermalLevel" to thermalLevel, "batteryTemperature" to (battery?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) ?: 0)))
                }
                else -> result.notImplemented()
            }

            4 -> when (call.method) {
                "readBrightness" -> {
                    val windowBrightness = activity.window.attributes.screenBrightness.toDouble()
                    // A window brightness of -1 means the window does not override brightness. In
                    // that case the system setting is read instead.
                    if (windowBrightness != -1.0) result.success(windowBrightness) else try {
                        val systemBrightness = Settings.System.getInt(activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS)
                        // The system setting uses the 0 to 255 range, so 128 becomes about 0.502.
                        // Values outside that range are reported as errors.
                        if (systemBrightness in 0..255) result.success(systemBrightness / 255.0)
                        else result.error("brightness_unavailable", "Invalid system brightness: $systemBrightness", null)
                    } catch (error: Settings.SettingNotFoundException) { result.error("brightness_unavailable", error.message, null) }
                }
                "setBrightness" -> {
                    // -1 is accepted so the caller can clear the window override and return to the
                    // system brightness. Other values must be finite and within 0 to 1.
                    val level = (call.arguments as? Number)?.toDouble()?.takeIf { it == -1.0 || (it.isFinite() && it in 0.0..1.0) } ?: return result.error("invalid_brightness", "Expected -1 or a brightness between 0 and 1", null)
                    // The attributes object is modified and then assigned back, because the window
                    // applies attribute changes only when they are set.
                    activity.window.attributes = activity.window.attributes.also { it.screenBrightness = level.toFloat() }
                    result.success(activity.window.attributes.screenBrightness.toDouble())
                }
                "setStatusBarVisible" -> {
                    // A non-Boolean argument gets notImplemented rather than an argument error.
                    val visible = call.arguments as? Boolean ?: return result.notImplemented()
                    activity.hideSystemBars = !visible
                    activity.updateSystemBars()
                    result.success(null)
                }
                "hideStatusBar" -> { activity.hideSystemBars = true; activity.updateSystemBars(); result.success(null) }
                "keepScreenOn" -> {
                    val enabled = call.arguments as? Boolean ?: return result.notImplemented()
                    (if (enabled) activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) else activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON))
                    result.success(null)
                }
                "isFoldableDevice" -> result.success(Build.VERSION.SDK_INT >= 30 && activity.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE))
                else -> result.notImplemented()
            }

            5 -> when (call.method) {
                "current" -> result.success(activity.currentLauncherIcon())
                "select" -> {
                    val icon = call.arguments as? String
                    // A missing icon name and a name not found in the activity's launcherIcons
                    // both fail here, before switchLauncherIcon is called.
                    if (icon == null || icon !in activity.launcherIcons) return result.error("invalid_arguments", "Unknown app icon: $icon", null)
                    try { result.success(activity.switchLauncherIcon(icon)) } catch (error: SecurityException) { result.error("app_icon_denied", error.message, null) }
                }
                else -> result.notImplemented()
            }

            else -> when (call.method) {
                "file", "image" -> {
                    val image = call.method == "image"
                    val source = call.arguments as? String ?: return result.error("invalid_arguments", if (image) "Expected a PNG export path" else "Expected a template export path", null)
                    try {
                        // Both paths are made canonical so that ".." segments and symlinks are
                        // resolved before the containment check below. Resolving them can throw
                        // IOException.
                        val cacheDirectory = File(activity.cacheDir, if (image) "music-guide-share" else "template-share").canonicalFile
                        val file = File(source).canonicalFile
                        // Appending the separator stops a sibling directory whose name starts with
                        // the cache directory's name from passing the prefix check. A failed
                        // require throws IllegalArgumentException, which is answered as
                        // invalid_arguments.
                        require(file.isFile && file.path.startsWith(cacheDirectory.path + File.separator) && file.extension == if (image) "png" else "upodtheme") {
                            if (image) "Expected a regular PNG export in the guide sharing cache" else "Expected a regular exported template in the sharing cache"
                        }
                        // Image and template exports share one FileProvider authority.
                        // getUriForFile also throws IllegalArgumentException for files outside
                        // that provider's configured paths.
                        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".template-share", file)
                        activity.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).apply {
                            type = if (image) "image/png" else "application/zip"
                            putExtra(Intent.EXTRA_STREAM, uri)
                            // Setting the URI as clip data as well as EXTRA_STREAM lets the
                            // read-permission flag apply to the app picked from the chooser.
                            clipData = ClipData.newRawUri(file.name, uri)
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }, null))
                        result.success(null)
                    } catch (error: IllegalArgumentException) { result.error("invalid_arguments", error.message, mapOf("type" to error::class.java.name, "stack" to error.stackTraceString)) }
                    catch (error: SecurityException) { result.error("external_activity_denied", error.message, mapOf("type" to error::class.java.name, "stack" to error.stackTraceString)) }
                    catch (error: ActivityNotFoundException) { result.error("share_unavailable", error.message, mapOf("type" to error::class.java.name, "stack" to error.stackTraceString)) }
                    catch (error: IOException) { result.error("file_share_failed", error.message, mapOf("type" to error::class.java.name, "stack" to error.stackTraceString)) }
                }
                "url", "openUrl", "openEmail" -> {
                    val value = call.arguments as? String ?: return result.error("invalid_arguments", "Expected a URL.", null)
                    // Only "openUrl" is limited to http and https, and only "openEmail" to mailto.
                    // The "url" method shares the string as plain text, so its scheme is not
                    // checked.
                    if (call.method == "openUrl" && Uri.parse(value).scheme !in listOf("https", "http")) { result.error("invalid_arguments", "Expected an HTTP or HTTPS URL.", null); return }
                    if (call.method == "openEmail" && Uri.parse(value).scheme != "mailto") { result.error("invalid_arguments", "Expected a mailto URL.", null); return }
                    // "openEmail" opens the mailto URI with SENDTO, "openUrl" views the URI, and
                    // "url" wraps a text share in a chooser.
                    val intent = if (call.method == "openEmail") Intent(Intent.ACTION_SENDTO, Uri.parse(value)) else if (call.method == "openUrl") {
                        Intent(Intent.ACTION_VIEW, Uri.parse(value))
                    } else {
                        Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            putExtra(Intent.EXTRA_TEXT, value)
                        }.let { Intent.createChooser(it, null) }
                    }
                    try {
                        activity.startActivity(intent)
                        result.success(null)
                    } catch (error: SecurityException) {
                        result.error("external_activity_denied", error.message, null)
                    } catch (error: ActivityNotFoundException) {
                        // The error code names what could not be opened, based on which of the
                        // three methods was called.
                        result.error(
                            if (call.method == "openUrl") "url_unavailable" else if (call.method == "openEmail") "email_unavailable" else "share_unavailable",
                            error.message,
                            null,
                        )
                    }
                }
                else -> result.notImplemented()
            }
        }
    }
}
