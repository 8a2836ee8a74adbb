/*
 * Plays the script's widget lines against Robolectric's app widget shadow, which hosts widgets of
 * the app's provider and keeps their rendered views. step returns false for other lines so the
 * caller can try its other handlers. Widget lines work on the id they name, so every line but add
 * and engine needs an id that an earlier add printed. Presses are judged by the media keys the
 * audio manager shadow records, and delete by the keys left in the provider's shared preferences.
 */
package host;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.lordatix.ultrapod.LittleMonsterWidgetProvider;
import com.lordatix.ultrapod.R;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngineCache;

import org.json.JSONObject;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowAudioManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The home screen as the script sets it, through Robolectric's app widget manager:
 * {"widget": "add", "width": DP, "height": DP} places a widget of the app's provider (the provider
 * updates it, then gets the size as its options); {"widget": "update", "id": N} runs the provider's
 * update; {"widget": "press", "id": N, "button": "play"|"previous"|"next"} taps a control and prints
 * the media keys that reach the media session; {"widget": "png", "id": N, "file": PATH} saves the
 * rendered widget; {"widget": "delete", "id": N} removes it and prints the stored keys left;
 * {"widget": "engine"} caches the running engine as audio_service does ("audio_service_engine").
 */
final class Widgets {
    /** Plays a widget line; false when the line is of another kind. */
    boolean step(JSONObject command, Activity activity, PrintStream out) throws Exception {
        if (!command.has("widget")) return false;
        Context app = activity.getApplicationContext();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager shadow = Shadows.shadowOf(manager);
        // When absent, the id is 0; add replaces it with the new widget's id.
        int id = command.optInt("id");
        switch (command.getString("widget")) {
            case "add": {
                id = shadow.createWidget(LittleMonsterWidgetProvider.class, R.layout.widget_preview);
                Bundle options = new Bundle();
                // Both sizes default to 160 dp.
                options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, command.optInt("width", 160));
                options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, command.optInt("height", 160));
                manager.updateAppWidgetOptions(id, options);
                // The provider is told of the size directly, with the options as the manager now
                // returns them.
                shadow.getAppWidgetProviderFor(id).onAppWidgetOptionsChanged(app, manager, id, manager.getAppWidgetOptions(id));
                out.println("widget " + id + " added");
                break;
            }
            case "update":
                shadow.getAppWidgetProviderFor(id).onUpdate(app, manager, new int[] {id});
                out.println("widget " + id + " updated");
                break;
            case "press": {
                String button = command.getString("button");
                // Any button name other than previous or next taps play.
                int viewId = button.equals("previous") ? R.id.widget_button_previous
                        : button.equals("next") ? R.id.widget_button_next : R.id.widget_button_play;
                ShadowAudioManager audio = Shadows.shadowOf(app.getSystemService(AudioManager.class));
                // Cleared first, so only the keys from this tap are printed.
                audio.clearDispatchedMediaKeyEvents();
                View view = shadow.getViewFor(id).findViewById(viewId);
                // A tap on a disabled view does nothing, whatever click intent it kept from before.
                if (!view.isEnabled()) out.println("widget " + id + " " + button + " disabled");
                else if (!view.performClick()) out.println("widget " + id + " " + button + " not clickable");
                // Work the click posted to the main looper runs before the dispatched keys are
                // read.
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                for (KeyEvent event : audio.getDispatchedMediaKeyEvents()) {
                    int code = event.getKeyCode();
                    // Key codes other than the three print as numbers, and any action but
                    // ACTION_DOWN prints as up.
                    out.println("media key " + (code == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ? "play_pause"
                            : code == KeyEvent.KEYCODE_MEDIA_NEXT ? "next" : code == KeyEvent.KEYCODE_MEDIA_PREVIOUS ? "previous" : String.valueOf(code))
                            + (event.getAction() == KeyEvent.ACTION_DOWN ? " down" : " up"));
                }
                break;
            }
            case "png": {
                ImageView canvas = shadow.getViewFor(id).findViewById(R.id.widget_canvas);
                // The canvas must hold a BitmapDrawable; the cast throws otherwise.
                Bitmap bitmap = ((BitmapDrawable) canvas.getDrawable()).getBitmap();
                // The default file is widget-ID.png in the temporary directory; making the path
                // absolute gives a relative name such as "a.png" a parent directory to create.
                File file = new File(command.optString("file",
                        new File(System.getProperty("java.io.tmpdir"), "widget-" + id + ".png").getPath())).getAbsoluteFile();
                file.getParentFile().mkdirs();
                try (OutputStream stream = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality argument has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                }
                out.println("widget " + id + " png " + bitmap.getWidth() + "x" + bitmap.getHeight() + " " + file);
                break;
            }
            case "delete": {
                AppWidgetProvider provider = shadow.getAppWidgetProviderFor(id);
                provider.onDeleted(app, new int[] {id});
                // Sorted through a TreeSet so the printed keys don't depend on the map's order.
                List<String> keys = new ArrayList<>(new TreeSet<>(
                        app.getSharedPreferences("desktop_widget_configurations", Context.MODE_PRIVATE).getAll().keySet()));
                out.println("widget " + id + " deleted, stored " + Start.json(keys));
                break;
            }
            case "engine":
                // The cast requires the host activity to be a FlutterActivity.
                FlutterEngineCache.getInstance().put("audio_service_engine", ((FlutterActivity) activity).getFlutterEngine());
                out.println("engine cached audio_service_engine");
                break;
            default:
                throw new IllegalArgumentException("Unknown widget line " + command);
        }
        return true;
    }
}
