/*
 * Builds test inputs for the widget plugin, drives Start, and reads back results. frame, placement
 * and color are JSON pieces that layout assembles into one full widget layout, and config copies
 * that layout into every size class. play runs script lines and returns the printed text; call
 * builds a widgets-channel line, and rendered pulls the bitmap that Robolectric's AppWidgetManager
 * shadow holds for a widget id.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.lordatix.ultrapod.R;

import host.Start;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

/** Widget configurations in the shape the Dart side sends, and the widget's rendered bitmap. */
public final class WidgetSamples {
    private WidgetSamples() {
    }

    /**
     * Coordinates and sizes are fractions of the widget, as frame(0, 0, 1, 1) covering the whole
     * widget shows.
     */
    public static JSONObject frame(double x, double y, double width, double height) throws Exception {
        return new JSONObject().put("x", x).put("y", y).put("width", width).put("height", height);
    }

    public static JSONObject placement(double x, double y, double width, double height) throws Exception {
        return new JSONObject().put("isVisible", true).put("frame", frame(x, y, width, height));
    }

    /**
     * Components run from 0 to 1 with alpha 1; callers may overwrite alpha, as the translucency
     * test puts 0.5.
     */
    public static JSONObject color(double red, double green, double blue) throws Exception {
        return new JSONObject().put("red", red).put("green", green).put("blue", blue).put("alpha", 1.0);
    }

    /**
     * Every button sits at y 0.4 with size 0.2 by 0.3; at x 0.1, 0.4 and 0.7 the three span
     * 0.1–0.3, 0.4–0.6 and 0.7–0.9 without overlap.
     */
    private static JSONObject button(double x) throws Exception {
        return new JSONObject().put("placement", placement(x, 0.4, 0.2, 0.3)).put("showsIcon", true)
                .put("opacity", 1.0).put("iconScale", 1.0);
    }

    /**
     * A layout with a solid background of the given colour over the whole widget, a progress bar
     * from x 0.1 to 0.9 at y 0.85, and the three controls side by side.
     */
    public static JSONObject layout(JSONObject background) throws Exception {
        return new JSONObject()
                .put("shell", new JSONObject().put("scale", 1.0).put("offsetX", 0.0).put("offsetY", 0.0))
                .put("layerOrder", new JSONArray(Arrays.asList("background", "progress",
                        "previousControl", "primaryControl", "nextControl")))
                .put("contentArea", new JSONObject()
                        .put("background", new JSONObject().put("kind", "solid").put("primaryColor", background))
                        .put("backgroundFrame", frame(0, 0, 1, 1)).put("cornerRadius", 0.0))
                .put("progress", new JSONObject().put("placement", placement(0.1, 0.85, 0.8, 0.1))
                        .put("trackOpacity", 0.0).put("fillOpacity", 1.0))
                .put("controls", new JSONObject().put("placement", new JSONObject().put("isVisible", true))
                        .put("iconScale", 1.0)
                        .put("independentButtons", new JSONObject().put("previous", button(0.1))
                                .put("primary", button(0.4)).put("next", button(0.7))));
    }

    /** A configuration with the same layout for every size class and a custom frame file. */
    public static JSONObject config(String presetId, JSONObject layout) throws Exception {
        JSONObject config = new JSONObject().put("presetId", presetId)
                .put("emptyTitle", "Nothing playing").put("emptyArtist", "Tap play")
                .put("customFrameWide", "examples/widget/frame-wide.png")
                .put("customFrameSquare", "examples/widget/frame-wide.png");
        for (String size : new String[] {"Small", "Large", "Medium", "Portrait"}) {
            // Each size class receives the layout as JSON text rather than a nested object, plus
            // an asset name.
            config.put("layout" + size, layout.toString()).put("asset" + size, "none.png");
        }
        return config;
    }

    /** The bitmap that the renderer last pushed for the widget. */
    public static Bitmap rendered(int id) {
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // Requires the widget id to have been added, since the shadow returns the view last pushed
        // for that id.
        ImageView canvas = Shadows.shadowOf(manager).getViewFor(id).findViewById(R.id.widget_canvas);
        return ((BitmapDrawable) canvas.getDrawable()).getBitmap();
    }

    /** Plays script lines through the start and returns what it printed. */
    public static String play(String... lines) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new Start().printingTo(new PrintStream(bytes, true, "UTF-8")).play(Arrays.asList(lines));
        // trim drops the trailing newline, so whole outputs can be compared exactly.
        return bytes.toString("UTF-8").trim();
    }

    /** A script line: a call on the widgets channel. */
    public static String call(String method, Object args) throws Exception {
        JSONObject line = new JSONObject().put("call", "com.lordatix.ultrapod/widgets").put("method", method);
        // finishConfiguration passes null, and then no args key is sent at all.
        if (args != null) line.put("args", args);
        return line.toString();
    }
}
