/*
 * Robolectric tests that drive the widgets channel with script lines played through host Start,
 * then check three things: the reply lines it prints, what lands in the
 * "desktop_widget_configurations" preferences, and the bitmap pushed to the widget. Configurations
 * are stored under "widget_" plus the widget id, and playback under "playback". Every test first
 * plays ADD, which the output shows as "widget 1 added". Each further ADD adds the next widget, so
 * the preset test refers to widgets 1 to 4.
 */
package app.platform2;

import static app.widget.WidgetSamples.call;
import static app.widget.WidgetSamples.color;
import static app.widget.WidgetSamples.config;
import static app.widget.WidgetSamples.layout;
import static app.widget.WidgetSamples.play;
import static app.widget.WidgetSamples.rendered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;

import host.Start;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetConfigPluginTest {
    /**
     * Script line asking the host to add a widget 320 pixels wide and 140 high; rendered bitmaps
     * take this size.
     */
    private static final String ADD = "{\"widget\": \"add\", \"width\": 320, \"height\": 140}";
    /**
     * Prefix of every reply on the widgets channel; the method name and its outcome follow it.
     */
    private static final String REPLY = "reply com.lordatix.ultrapod/widgets ";

    /**
     * The preference file the plugin writes; tests read it back to see what was stored, or seed it
     * before playing.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("desktop_widget_configurations", Context.MODE_PRIVATE);
    }

    /**
     * Arguments for syncPresets: the preset list and the selectable ids are passed as JSON text,
     * not arrays, and the lock title and message are what locked widgets receive.
     */
    private static JSONObject presets(String presets, String selectable) throws Exception {
        return new JSONObject().put("presets", presets).put("selectable", selectable)
                .put("lockedTitle", "Locked").put("lockedMessage", "Subscribe");
    }

    /**
     * Position 500 of duration 1000 puts the progress fill at half the bar. With the sample
     * layout's bar from x 0.1 to 0.9 on 320 pixels, that is 32 to 288, so the fill ends near x
     * 160.
     */
    @Test
    public void configureStoresAndRendersAndPlaybackReRenders() throws Exception {
        String data = config("night", layout(color(0, 0, 1))).toString();
        String playback = new JSONObject().put("widgetDurationMs", 1000).put("widgetPositionMs", 500).toString();
        String out = play(ADD,
                call("configure", new JSONObject().put("formId", "1").put("data", data)),
                call("publishPlayback", playback));
        // "route null" and "widget 1 added" come from ADD; each call then prints one reply line,
        // and a success without a value ends in "null".
        assertEquals("route null\nwidget 1 added\n" + REPLY + "configure success null\n" + REPLY + "publishPlayback success null", out);
        // The data string is kept exactly as sent, not re-serialised.
        assertEquals(data, prefs().getString("widget_1", null));
        assertEquals(playback, prefs().getString("playback", null));
        Bitmap bitmap = rendered(1);
        assertEquals(320, bitmap.getWidth());
        // The configured solid background, and the progress fill up to half the bar (x 0.1 to 0.9).
        assertEquals(Color.BLUE, bitmap.getPixel(8, 14));
        // x 128 lies inside the fill, and y 126 lies inside the bar, which spans about 119 to 133
        // (0.85 to 0.95 of 140).
        assertEquals(Color.WHITE, bitmap.getPixel(320 * 40 / 100, 126));
        // x 192 is past the fill; the sample track has opacity 0, so the blue background shows
        // there.
        assertEquals(Color.BLUE, bitmap.getPixel(320 * 60 / 100, 126));
    }

    @Test
    public void theFrameIsDrawnOpaqueOverATranslucentBackground() throws Exception {
        // The frame is listed after the background, so it is drawn on top of the half-transparent
        // fill.
        JSONObject layout = layout(color(0, 0, 1).put("alpha", 0.5))
                .put("layerOrder", new JSONArray(Arrays.asList("background", "frame")));
        play(ADD, call("configure", new JSONObject().put("formId", "1").put("data", config("night", layout).toString())));
        // The frame's top edge, over the half-transparent background.
        assertEquals(255, Color.alpha(rendered(1).getPixel(160, 3)));
    }

    @Test
    public void configureAnswersForeignIdsAndBadJson() throws Exception {
        String data = config("night", layout(color(0, 0, 1))).toString();
        // Id "7" was never added, "one" is not a number, and the third call has no data; all three
        // get the same invalid_widget error. Malformed JSON data instead answers notImplemented.
        String out = play(ADD,
                call("configure", new JSONObject().put("formId", "7").put("data", data)),
                call("configure", new JSONObject().put("formId", "one").put("data", data)),
                call("configure", new JSONObject().put("formId", "1")),
                call("configure", new JSONObject().put("formId", "1").put("data", "{not json")));
        String invalid = REPLY + "configure error invalid_widget Widget instance does not belong to this app null\n";
        assertEquals("route null\nwidget 1 added\n" + invalid + invalid + invalid + REPLY + "configure notImplemented", out);
        // The configuration is stored before it is rendered; the failed render leaves the first picture.
        assertEquals("{not json", prefs().getString("widget_1", null));
        // A refused id writes no preference entry.
        assertFalse(prefs().contains("widget_7"));
    }

    @Test
    public void syncPresetsMergesKnownPresetsAndLocksTheRest() throws Exception {
        SharedPreferences.Editor edit = prefs().edit();
        // The stored formId "99" disagrees with the widget's key; the sync must overwrite it with
        // "1".
        edit.putString("widget_1", config("night", layout(color(0, 0, 1))).put("formId", "99").toString());
        // Preset "gone" is absent from the synced list, and "day" is listed but not selectable;
        // these give the two locked cases next to the unlocked "night".
        edit.putString("widget_2", config("gone", layout(color(0, 0, 1))).toString());
        edit.putString("widget_3", config("day", layout(color(0, 0, 1))).toString());
        // commit writes synchronously, so the entries exist before the script runs.
        edit.commit();
        JSONArray presets = new JSONArray()
                .put(new JSONObject().put("presetId", "night").put("emptyTitle", "Merged"))
                .put(new JSONObject().put("presetId", "day").put("emptyTitle", "Day"));
        // Four ADD lines create widgets 1 to 4; widget 4 has no stored configuration.
        String out = play(ADD, ADD, ADD, ADD,
                call("syncPresets", presets(presets.toString(), "[\"night\"]")));
        assertTrue(out, out.endsWith(REPLY + "syncPresets success null"));
        JSONObject night = new JSONObject(prefs().getString("widget_1", null));
        assertEquals("Merged", night.getString("emptyTitle"));
        // formId follows the preference key, not the stored value.
        assertEquals("1", night.getString("formId"));
        assertFalse(night.getBoolean("widgetLocked"));
        JSONObject gone = new JSONObject(prefs().getString("widget_2", null));
        assertTrue(gone.getBoolean("widgetLocked"));
        // An unknown preset keeps its own fields and only gains the lock fields.
        assertEquals("Nothing playing", gone.getString("emptyTitle"));
        assertEquals("Subscribe", gone.getString("lockedMessage"));
        JSONObject day = new JSONObject(prefs().getString("widget_3", null));
        assertEquals("Day", day.getString("emptyTitle"));
        assertTrue(day.getBoolean("widgetLocked"));
        // A widget with nothing stored gets nothing; a locked one shows the lock on the dark fill.
        assertFalse(prefs().contains("widget_4"));
        // The locked widget 2 renders the dark fill instead of its blue layout.
        assertEquals(Color.rgb(14, 15, 19), rendered(2).getPixel(8, 8));
        assertEquals(Color.BLUE, rendered(1).getPixel(8, 14));
    }

    @Test
    public void syncPresetsWithMalformedPresetsWritesNothing() throws Exception {
        String stored = config("night", layout(color(0, 0, 1))).toString();
        prefs().edit().putString("widget_1", stored).commit();
        // "[{" is not valid JSON, so the whole sync is refused with notImplemented and nothing is
        // rewritten.
        String out = play(ADD, call("syncPresets", presets("[{", "[]")));
        assertTrue(out, out.endsWith(REPLY + "syncPresets notImplemented"));
        assertEquals(stored, prefs().getString("widget_1", null));
    }

    @Test
    public void onlyTheConfigureScreenGetsTheResultAndFinishes() throws Exception {
        String data = config("night", layout(color(0, 0, 1))).toString();
        String configure = call("configure", new JSONObject().put("formId", "1").put("data", data));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // One Start serves both scripts, so the later play calls reach the activities it already
        // opened.
        Start start = new Start().printingTo(new PrintStream(bytes, true, "UTF-8"));
        // Configuring from the main activity must neither set a result nor finish it.
        Activity main = start.play(Arrays.asList(ADD, configure, call("finishConfiguration", null)));
        assertNull(Shadows.shadowOf(main).getResultIntent());
        assertFalse(main.isFinishing());

        // Launching the configure action for widget 1 opens the configuration screen; configure
        // there sets RESULT_OK with the widget id but leaves the screen open.
        Activity screen = start.play(Arrays.asList(
                "{\"launch\": {\"action\": \"android.appwidget.action.APPWIDGET_CONFIGURE\", "
                        + "\"component\": \"com.lordatix.ultrapod.WidgetConfigActivity\", \"extras\": {\"appWidgetId\": 1}}}",
                configure));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        assertEquals(1, Shadows.shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertFalse(screen.isFinishing());
        // Only finishConfiguration closes the screen that configure answered.
        start.play(Collections.singletonList(call("finishConfiguration", null)));
        assertTrue(screen.isFinishing());
    }
}
