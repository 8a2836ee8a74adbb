/*
 * Handles a Flutter method channel through which Dart stores per-widget JSON configurations and a
 * playback snapshot in one SharedPreferences file, then asks WidgetRenderer to redraw the
 * home-screen widgets. Configurations are keyed "widget_<id>" and are written by configure only
 * for ids that AppWidgetManager lists for the app's widget provider. syncPresets rewrites every
 * stored configuration, merging in preset fields and computing a locked flag. configure and
 * finishConfiguration also set a result on, or close, the attached activity when it is the widget
 * configuration activity. Every write uses commit, so a failed save is reported to Dart before any
 * redraw.
 */
package app.platform2

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import app.widget.WidgetRenderer
import com.lordatix.ultrapod.LittleMonsterWidgetProvider
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import k.T0_2
import org.json.JSONArray
import org.json.JSONObject

class WidgetConfigPlugin : FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
    private lateinit var context: Context
    private lateinit var channel: MethodChannel
    /**
     * The activity-binding callbacks set this field, and detaching clears it, so it is null
     * whenever no activity is attached.
     */
    private var activity: Activity? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        channel = MethodChannel(binding.binaryMessenger, "com.lordatix.ultrapod/widgets").also { it.setMethodCallHandler(this) }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method as String?) {
            "ready" -> result.success(null)
            "configure" -> {
                // formId arrives as a string, and a non-numeric value becomes null, which falls
                // through to the invalid_widget error.
                val formId = (call.argument("formId") as String?)?.toIntOrNull()
                val data = call.argument("data") as String?
                val manager = AppWidgetManager.getInstance(context)
                val widgetIds =
                    manager.getAppWidgetIds(ComponentName(context, LittleMonsterWidgetProvider::class.java))
                // The id must be one currently bound to this provider, so ids of other apps'
                // widgets or of removed widgets are rejected.
                if (formId != null && data != null && widgetIds.contains(formId)) {
                    // commit is synchronous and returns false on failure, which lets the error
                    // reach Dart before any redraw.
                    if (!context.getSharedPreferences("desktop_widget_configurations", Context.MODE_PRIVATE)
                            .edit()
                            .putString("widget_$formId", data)
                            .commit()
                    ) {
                        result.error("widget_write_failed", "Could not save widget configuration", null)
                        return
                    }
                    WidgetRenderer.updateWidget(context, manager, formId)
                    // RESULT_OK with the widget id is set only when the host is the configuration
                    // activity, so the launcher keeps the newly placed widget. The activity stays
                    // open until finishConfiguration.
                    activity
                        ?.takeIf { it.javaClass.name == "com.lordatix.ultrapod.WidgetConfigActivity" }
                        ?.apply {
                            setResult(Activity.RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, formId))
                        }
                    result.success(null)
                } else {
                    result.error("invalid_widget", "Widget instance does not belong to this app", null)
                }
            }
            "syncPresets" -> {
                // presets is a JSON array of objects that each carry a presetId, and selectable is
                // a JSON array of preset id strings.
                val presets = JSONArray(call.argument("presets") as String)
                val selectable = JSONArray(call.argument("selectable") as String)
                val lockedTitle = call.argument("lockedTitle") as String
                val lockedMessage = call.argument("lockedMessage") as String

                val preferences = context.getSharedPreferences("desktop_widget_configurations", Context.MODE_PRIVATE)
                // One editor collects the updates for all widgets, and they are committed together
                // after the loop.
                val edit = preferences.edit()
                val manager = AppWidgetManager.getInstance(context)
                val widgetIds =
                    manager.getAppWidgetIds(ComponentName(context, LittleMonsterWidgetProvider::class.java))
                widgetIds.forEach { id ->
                    val stored = preferences.getString("widget_$id", null) ?: return@forEach
                    val data = JSONObject(stored)
                    val presetId = data.getString("presetId")
                    val source = (0 until presets.length())
                        .map(presets::getJSONObject)
                        .firstOrNull { it.getString("presetId") == presetId }
                    // Each field of the matching preset overwrites the stored value. For example,
                    // a stored {presetId:"a", color:1} merged with the preset {presetId:"a",
                    // color:2} ends with color 2. A widget whose preset is absent keeps its old
                    // fields.
                    source?.keys()?.forEach { key -> data.put(key, source.get(key)) }
                    // formId is rewritten from the bound widget id as a string.
                    data.put("formId", id.toString())
                    // Locked unless the preset is known and listed as selectable.
                    data.put(
                        "widgetLocked",
                        source == null ||
                            (0 until selectable.length()).none { selectable.getString(it) == presetId },
                    )
                    // The lock texts are copied into every configuration, whether that widget is
                    // locked or not.
                    data.put("lockedTitle", lockedTitle)
                    data.put("lockedMessage", lockedMessage)
                    edit.putString("widget_$id", data.toString())
                }
                if (!edit.commit()) {
                    result.error("widget_write_failed", "Could not update widget configurations", null)
                    return
                }
                // Redraws happen only after the whole batch has been committed.
                WidgetRenderer.updateAllWidgets(context)
                result.success(null)
            }
            "publishPlayback" -> {
                val preferences = context.getSharedPreferences("desktop_widget_configurations", Context.MODE_PRIVATE)
                // The raw string arguments are stored unparsed as the shared playback snapshot
                // that every widget is redrawn from.
                if (!preferences.edit().putString("playback", call.arguments as String).commit()) {
                    result.error("widget_write_failed", "Could not save playback snapshot", null)
                    return
                }
                WidgetRenderer.updateAllWidgets(context)
                result.success(null)
            }
            "finishConfiguration" -> {
                // The reply is sent first, and the activity is then finished only if it is the
                // configuration activity. Otherwise the call simply succeeds.
                result.success(null)
                activity
                    ?.takeIf { it.javaClass.name == "com.lordatix.ultrapod.WidgetConfigActivity" }
                    ?.finish()
            }
            else -> result.notImplemented()
        }
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = (binding as T0_2).r as Activity
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // The field is also cleared across configuration changes, and
        // onReattachedToActivityForConfigChanges stores the new activity.
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = (binding as T0_2).r as Activity
    }
}
