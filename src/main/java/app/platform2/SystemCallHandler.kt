/*
 * Routes Flutter method-channel calls to a private function picked by the handler's kind:
 * music-stream volume, app version info, battery, window brightness and system bars, launcher
 * icon, or, for any other kind, sharing files and opening links. Each function switches on
 * call.method and checks its own arguments. It answers through the supplied result, with
 * result.error and a string code for bad input or a caught platform exception, and notImplemented
 * for unknown methods. Lasting state lives only on the activity (window attributes,
 * useCompatInsets, the launcher icon), so calls need no set order.
 */
package app.platform2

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
import com.lordatix.ultrapod.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.IOException

/**
 * kind is fixed per instance, so each channel gets its own instance. Values 0 to 4 pick the named
 * areas, and every other value, negative ones included, falls through to externalCall.
 */
class SystemCallHandler(val activity: MainActivity, val kind: Int) :
    MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (kind) {
            0 -> volumeCall(activity, call, result)
            1 -> appInfoCall(activity, call, result)
            2 -> batteryCall(activity, call, result)
            3 -> displayCall(activity, call, result)
            4 -> appIconCall(activity, call, result)
            else -> externalCall(activity, call, result)
        }
    }
}

private fun batteryCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
    when (call.method) {
        "read" -> {
            // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns
            // the last battery intent without subscribing to updates. That intent can be null.
            val intent = activity.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            val level = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
            val scale = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
            // A missing intent leaves level at -1, so this test also rejects that case. scale must
            // be positive for the division below.
            if (level < 0 || scale <= 0 || level > scale) {
                result.error("battery_unavailable", "Battery level is unavailable", null)
                return
            }
            // intent is non-null here, because a null intent gave level -1 and returned above.
            val status = intent!!.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            // level is sent as a fraction, e.g. 45 with scale 100 gives 0.45. A full battery also
            // counts as charging.
            result.success(
                mapOf(
                    "level" to level.toDouble() / scale,
                    "charging" to (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL),
                    "lowPower" to activity.getSystemService(PowerManager::class.java)!!.isPowerSaveMode,
                )
            )
        }
        else -> result.notImplemented()
    }
}

private fun appInfoCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
    when (call.method) {
        "version" -> result.success(
            activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        )
        "metadata" -> {
            val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
            // longVersionCode exists only from API 28 (P), so older devices fall back to the int
            // versionCode. Either way it is sent as a string.
            val buildNumber =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode
                else packageInfo.versionCode.toLong()
            result.success(
                mapOf(
                    "appVersion" to packageInfo.versionName,
                    "buildNumber" to buildNumber.toString(),
                    "deviceModel" to Build.MODEL,
                    "osVersion" to Build.VERSION.RELEASE,
                )
            )
        }
        else -> result.notImplemented()
    }
}

private fun volumeCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
    when (call.method) {
        "read" -> try {
            val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // AudioVolumes.getMinVolume is called only on API 28 and up. Below that, the music
            // stream's minimum is taken as 0.
            val minimum =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) AudioVolumes.getMinVolume(audioManager)
                else 0
            val maximum = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            result.success(
                mapOf(
                    "current" to audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
                    "minimum" to minimum,
                    "maximum" to maximum,
                )
            )
        } catch (error: SecurityException) {
            result.error("volume_permission", error.message, null)
        }
        "set" -> {
            val level = call.argument<Number?>("level")?.toDouble()
            // NaN and infinities fail these checks. level is a 0–1 fraction that is mapped onto
            // the stream's own index range below.
            if (level == null || !level.isFinite() || level !in 0.0..1.0) {
                result.error("invalid_volume_level", "Volume level must be between 0 and 1", null)
                return
            }
            try {
                val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                val minimum =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) AudioVolumes.getMinVolume(audioManager)
                    else 0
                val maximum = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                // Math.rint rounds halves to even. With minimum 0 and maximum 15, level 0.5 gives
                // 7.5 and index 8, while 0.3 gives 4.5 and index 4.
                val next = minimum + Math.rint(level * (maximum - minimum)).toInt()
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, next, 0)
                // The volume is read back instead of echoing next, so the reply shows the index
                // the system applied.
                result.success(
                    mapOf(
                        "current" to audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
                        "minimum" to minimum,
                        "maximum" to maximum,
                    )
                )
            } catch (error: SecurityException) {
                result.error("volume_permission", error.message, null)
            }
        }
        "adjust" -> {
            val direction = call.argument<Int?>("step")
            // A missing step is null and fails this test too, so only single-step raises or lowers
            // are accepted.
            if (direction != -1 && direction != 1) {
                result.error("invalid_volume_step", "Volume step must be -1 or 1", null)
                return
            }
            try {
                val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                // FLAG_SHOW_UI shows the system volume panel. Unlike set, this replies with null
                // instead of the new level.
                audioManager.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    if (direction == 1) AudioManager.ADJUST_RAISE else AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI,
                )
                result.success(null)
            } catch (error: SecurityException) {
                result.error("volume_permission", error.message, null)
            }
        }
        else -> result.notImplemented()
    }
}

private fun displayCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
    val arguments = call.arguments
    when (call.method) {
        "readBrightness" -> {
            // A per-window override takes precedence. BRIGHTNESS_OVERRIDE_NONE (-1) means the
            // window follows the system setting.
            val activityBrightness = activity.window.attributes.screenBrightness.toDouble()
            if (activityBrightness != WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE.toDouble()) {
                result.success(activityBrightness)
                return
            }
            try {
                val system = Settings.System.getInt(
                    activity.contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS,
                )
                // The system setting is treated as a 0–255 value, e.g. 128 is reported as about
                // 0.502.
                if (system !in 0..255) {
                    result.error("brightness_unavailable", "Invalid system brightness: $system", null)
                    return
                }
                result.success(system / 255.0)
            } catch (error: Settings.SettingNotFoundException) {
                result.error("brightness_unavailable", error.message, null)
            }
        }
        "setBrightness" -> {
            // The argument is the bare number, not a map. -1 clears the window override and hands
            // brightness back to the system.
            val brightness = (arguments as? Number)?.toDouble()
            if (
                brightness == null ||
                !brightness.isFinite() ||
                (brightness != WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE.toDouble() &&
                    brightness !in 0.0..1.0)
            ) {
                result.error(
                    "invalid_brightness",
                    "Expected -1 or a brightness between 0 and 1",
                    null,
                )
                return
            }
            val attributes = activity.window.attributes
            attributes.screenBrightness = brightness.toFloat()
            // The window applies the change only when the attributes are reassigned. The reply
            // reads the stored value back from the window.
            activity.window.attributes = attributes
            result.success(activity.window.attributes.screenBrightness.toDouble())
        }
        "setStatusBarVisible" -> {
            val visible = arguments as? Boolean
            if (visible == null) {
                result.notImplemented()
                return
            }
            // useCompatInsets is the inverse of visibility, and applySystemUiMode must run after
            // it so the new flag takes effect.
            activity.useCompatInsets = !visible
            activity.applySystemUiMode()
            result.success(null)
        }
        "hideStatusBar" -> {
            activity.useCompatInsets = true
            activity.applySystemUiMode()
            result.success(null)
        }
        "keepScreenOn" -> {
            val enabled = arguments as? Boolean
            if (enabled == null) {
                result.notImplemented()
                return
            }
            if (enabled) {
                // FLAG_KEEP_SCREEN_ON holds only while this window is visible. Clearing it
                // restores the normal sleep timeout.
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            result.success(null)
        }
        "isFoldableDevice" -> result.success(
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                activity.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE)
        )
        else -> result.notImplemented()
    }
}

private fun appIconCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
    when (call.method) {
        "current" -> result.success(activity.currentLauncherIcon())
        "select" -> {
            val name = call.arguments as? String
            // Only names found in activity.themeNames reach switchLauncherIcon, and its return
            // value is passed to Dart unchanged.
            if (name == null || name !in activity.themeNames) {
                result.error("invalid_arguments", "Unknown app icon: $name", null)
                return
            }
            try {
                result.success(activity.switchLauncherIcon(name))
            } catch (error: SecurityException) {
                result.error("app_icon_denied", error.message, null)
            }
        }
        else -> result.notImplemented()
    }
}

private fun externalCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
    val arguments = call.arguments
    // file and image share one path that differs only in cache folder, extension, error text and
    // MIME type.
    if (call.method == "file" || call.method == "image") {
        val image = call.method == "image"
        val path = arguments as? String
        if (path == null) {
            result.error(
                "invalid_arguments",
                if (image) "Expected a PNG export path" else "Expected a template export path",
                null,
            )
            return
        }
        try {
            // canonicalFile resolves ".." segments and symbolic links, and it may throw
            // IOException, which is reported as file_share_failed.
            val exportDirectory = File(
                activity.cacheDir,
                if (image) "music-guide-share" else "template-share",
            ).canonicalFile
            // The path passed from Dart is canonicalized too. Adding the separator in the check
            // below stops a sibling folder such as template-share-x from passing as
            // template-share.
            val file = File(path).canonicalFile
            val expectedExtension = if (image) "png" else "upodtheme"
            // Only regular files inside the matching share cache with the expected extension are shared.
            require(
                file.isFile &&
                    file.path.startsWith(exportDirectory.path + File.separator) &&
                    file.extension == expectedExtension
            ) {
                // require throws IllegalArgumentException with this message, which the last catch
                // turns into invalid_arguments.
                if (image) "Expected a regular PNG export in the guide sharing cache"
                else "Expected a regular exported template in the sharing cache"
            }
            // Images and templates both use the same authority, the package name followed by
            // ".template-share".
            val authority = activity.packageName + ".template-share"
            val uri = j0.b_2.d(activity, authority, file)
            val intent = Intent(Intent.ACTION_SEND).apply {
                this.type = if (image) "image/png" else "application/zip"
                putExtra(Intent.EXTRA_STREAM, uri)
                // The uri goes into both EXTRA_STREAM and the clip data, and
                // FLAG_GRANT_READ_URI_PERMISSION gives the receiving app read access to it.
                clipData = ClipData.newRawUri(file.name, uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // The chooser has no title. Success here means the chooser was started, not that
            // anything was shared.
            activity.startActivity(Intent.createChooser(intent, null))
            result.success(null)
        } catch (error: ActivityNotFoundException) {
            // Share errors carry the exception class and stack trace as details, unlike the link
            // errors further down.
            result.error(
                "share_unavailable",
                error.message,
                mapOf("type" to error.javaClass.name, "stack" to error.stackTraceToString()),
            )
        } catch (error: SecurityException) {
            result.error(
                "external_activity_denied",
                error.message,
                mapOf("type" to error.javaClass.name, "stack" to error.stackTraceToString()),
            )
        } catch (error: IOException) {
            result.error(
                "file_share_failed",
                error.message,
                mapOf("type" to error.javaClass.name, "stack" to error.stackTraceToString()),
            )
        } catch (error: IllegalArgumentException) {
            result.error(
                "invalid_arguments",
                error.message,
                mapOf("type" to error.javaClass.name, "stack" to error.stackTraceToString()),
            )
        }
        return
    }
    // In the remaining methods, url shares plain text through a chooser, while openUrl and
    // openEmail open the target directly.
    if (call.method !in setOf("url", "openUrl", "openEmail")) {
        result.notImplemented()
        return
    }
    val target = arguments as? String
    if (target == null) {
        result.error("invalid_arguments", "Expected a URL.", null)
        return
    }
    // Only openUrl and openEmail check the scheme. url accepts any string because it is sent as
    // text.
    if (
        call.method == "openUrl" &&
        Uri.parse(target).scheme !in setOf("https", "http")
    ) {
        result.error("invalid_arguments", "Expected an HTTP or HTTPS URL.", null)
        return
    }
    if (call.method == "openEmail" && Uri.parse(target).scheme != "mailto") {
        result.error("invalid_arguments", "Expected a mailto URL.", null)
        return
    }
    val intent = if (call.method == "openEmail") {
        Intent(Intent.ACTION_SENDTO, Uri.parse(target))
    } else if (call.method == "openUrl") {
        Intent(Intent.ACTION_VIEW, Uri.parse(target))
    } else {
        Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, target)
        }
    }
    try {
        // openUrl and openEmail go straight to the handling app, and only url goes through a
        // chooser.
        activity.startActivity(
            if (call.method == "openUrl" || call.method == "openEmail") intent
            else Intent.createChooser(intent, null)
        )
        result.success(null)
    } catch (error: SecurityException) {
        result.error("external_activity_denied", error.message, null)
    } catch (error: android.content.ActivityNotFoundException) {
        // The error code tells Dart which kind of target had no app to handle it.
        val errorCode = when (call.method) {
            "openUrl" -> "url_unavailable"
            "openEmail" -> "email_unavailable"
            else -> "share_unavailable"
        }
        result.error(errorCode, error.message, null)
    }
}
