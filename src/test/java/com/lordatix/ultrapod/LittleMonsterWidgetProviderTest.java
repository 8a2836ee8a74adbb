/*
 * Tests the home-screen widget provider and its configuration screen through WidgetSamples.play,
 * which returns the printed transcript, and through the bitmaps WidgetSamples.rendered keeps per
 * widget id. Configurations are JSON strings stored under "widget_ID" in the
 * "desktop_widget_configurations" preferences. Beside them sits a "playback" entry whose
 * widgetCanControl flag gates the buttons. Each test writes these before playing its lines. Native
 * graphics mode makes the drawn pixels real, so colours can be checked.
 */
package com.lordatix.ultrapod;

import static app.widget.WidgetSamples.color;
import static app.widget.WidgetSamples.config;
import static app.widget.WidgetSamples.layout;
import static app.widget.WidgetSamples.play;
import static app.widget.WidgetSamples.rendered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import io.flutter.embedding.engine.FlutterEngineCache;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LittleMonsterWidgetProviderTest {
    /**
     * A configure intent for widget 1 aimed at the configuration activity; used both with and
     * without a cached engine.
     */
    private static final String CONFIGURE_SCREEN = "{\"launch\": {\"action\": \"android.appwidget.action.APPWIDGET_CONFIGURE\", "
            + "\"component\": \"com.lordatix.ultrapod.WidgetConfigActivity\", \"extras\": {\"appWidgetId\": 1}}}";

    /**
     * The preferences the provider reads; writes use commit so they are stored before the script
     * runs.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("desktop_widget_configurations", Context.MODE_PRIVATE);
    }

    /**
     * A line that adds the next widget at the given size in dp; ids follow the add order starting
     * at 1.
     */
    private static String add(int width, int height) {
        return "{\"widget\": \"add\", \"width\": " + width + ", \"height\": " + height + "}";
    }

    /**
     * Stores only the widgetCanControl flag, replacing any earlier playback entry.
     */
    private static void playback(boolean canControl) throws Exception {
        prefs().edit().putString("playback", new JSONObject().put("widgetCanControl", canControl).toString()).commit();
    }

    @After
    public void forgetEngine() {
        // Clears the engine a "widget engine" line cached under this key, so the next test starts
        // without a running engine.
        FlutterEngineCache.getInstance().put("audio_service_engine", null);
    }

    @Test
    public void providerRendersPressesAndDeletes() throws Exception {
        prefs().edit().putString("widget_1", config("night", layout(color(0, 0, 1))).toString()).commit();
        playback(true);
        File png = new File(System.getProperty("java.io.tmpdir"), "provider-test-widget.png");
        // Deleting first means a non-empty file afterwards can only come from this run.
        png.delete();
        String out = play(add(320, 140),
                "{\"widget\": \"update\", \"id\": 1}",
                "{\"widget\": \"press\", \"id\": 1, \"button\": \"next\"}",
                "{\"widget\": \"png\", \"id\": 1, \"file\": \"" + png + "\"}",
                "{\"widget\": \"delete\", \"id\": 1}");
        // "media key next down" shows the press became a key event. After the delete, only
        // "playback" is left in the preferences, so widget 1's configuration is gone.
        assertEquals("route null\nwidget 1 added\nwidget 1 updated\nmedia key next down\n"
                + "widget 1 png 320x140 " + png + "\nwidget 1 deleted, stored [\"playback\"]", out);
        assertTrue(png.length() > 0);
    }

    @Test
    public void deleteRemovesOnlyTheDeletedWidgets() throws Exception {
        String stored = config("night", layout(color(0, 0, 1))).toString();
        // widget_12 starts with "widget_1", so the result proves the delete matches the whole key,
        // not a prefix.
        prefs().edit().putString("widget_1", stored).putString("widget_2", stored).putString("widget_12", stored).commit();
        String out = play(add(160, 160), add(160, 160), "{\"widget\": \"delete\", \"id\": 1}");
        assertTrue(out, out.endsWith("widget 1 deleted, stored [\"widget_12\",\"widget_2\"]"));
    }

    @Test
    public void eachButtonSendsItsKeyOnlyWhenPlaybackCanBeControlled() throws Exception {
        prefs().edit().putString("widget_1", config("night", layout(color(0, 0, 1))).toString()).commit();
        playback(true);
        String out = play(add(320, 140),
                "{\"widget\": \"press\", \"id\": 1, \"button\": \"previous\"}",
                "{\"widget\": \"press\", \"id\": 1, \"button\": \"play\"}");
        // The play button sends the play_pause key, not a key named play.
        assertEquals("route null\nwidget 1 added\nmedia key previous down\nmedia key play_pause down", out);

        playback(false);
        // With control turned off, a press prints "play disabled" and sends no media key.
        out = play("{\"widget\": \"update\", \"id\": 1}", "{\"widget\": \"press\", \"id\": 1, \"button\": \"play\"}");
        assertEquals("route null\nwidget 1 updated\nwidget 1 play disabled", out);
    }

    @Test
    public void sizePicksTheLayout() throws Exception {
        JSONObject config = config("night", layout(color(0, 0, 1)))
                .put("layoutPortrait", layout(color(1, 0, 0)).toString())
                .put("layoutLarge", layout(color(0, 1, 0)).toString())
                .put("layoutSmall", layout(color(1, 1, 0)).toString());
        // All four widgets get the same configuration, so only their size chooses the layout.
        for (int id = 1; id <= 4; id++) prefs().edit().putString("widget_" + id, config.toString()).commit();
        play(add(300, 200), add(140, 200), add(260, 240), add(240, 240));
        // 300x200 is 1.5 wide: Medium; 140x200 is 1.43 tall: Portrait; near-square from 250 dp: Large.
        assertEquals(Color.BLUE, rendered(1).getPixel(4, 4));
        assertEquals(Color.RED, rendered(2).getPixel(4, 4));
        assertEquals(Color.GREEN, rendered(3).getPixel(4, 4));
        // 240x240 is near-square but under 250 dp, so it takes layoutSmall (yellow) rather than
        // layoutLarge.
        assertEquals(Color.YELLOW, rendered(4).getPixel(4, 4));
    }

    @Test
    public void noConfigurationDrawsThePlaceholder() throws Exception {
        // With no stored configuration the widget still renders at the requested width, in the
        // placeholder colour checked below.
        play(add(200, 100));
        assertEquals(200, rendered(1).getWidth());
        assertEquals(Color.rgb(14, 15, 19), rendered(1).getPixel(150, 90));
    }

    @Test
    public void configureScreenPushesItsRouteOnARunningEngine() throws Exception {
        // With no cached engine the route only appears as the startup route, and nothing is
        // pushed.
        assertEquals("route \"/widget-config/1\"", play(CONFIGURE_SCREEN));
        // Once an engine is cached, the same launch also pushes the route on the
        // flutter/navigation channel.
        String out = play("{\"widget\": \"engine\"}", CONFIGURE_SCREEN);
        assertEquals("route null\nengine cached audio_service_engine\nroute \"/widget-config/1\"\n"
                + "invoke flutter/navigation pushRoute \"/widget-config/1\"", out);
        // Without the appWidgetId extra the configure launch yields no route to push.
        assertFalse(play("{\"widget\": \"engine\"}",
                "{\"launch\": {\"action\": \"android.appwidget.action.APPWIDGET_CONFIGURE\", "
                        + "\"component\": \"com.lordatix.ultrapod.WidgetConfigActivity\"}}").contains("pushRoute"));
    }
}
