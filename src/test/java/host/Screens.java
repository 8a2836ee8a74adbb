/*
 * Drives the app screens that MainActivity starts for a result. On each "js" line, step takes the
 * newest such start, builds and sets up that activity (tearing down any screen still open), and
 * finds the named JavaScript interface in the screen's view tree. It then calls the method with
 * string arguments and runs the main looper. If the screen is then finishing, its result is
 * printed and handed to MainActivity, and the screen is cleared, so the next "js" line needs a new
 * start.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lordatix.ultrapod.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.PrintStream;
import java.lang.reflect.Method;

/**
 * {"js": "OBJECT.METHOD", "args": [...]}: the page of the app screen that MainActivity last
 * started for a result calls that JavaScript interface of the screen's WebView (the screen is
 * started at the first such line). When the screen finishes, it prints
 * {@code screen CLASS result CODE EXTRAS} and its result goes to MainActivity.onActivityResult.
 */
final class Screens {
    /**
     * Null between screens.
     */
    private ActivityController<? extends Activity> screen;
    /**
     * The request code of the start, returned to onActivityResult when the screen finishes.
     */
    private int requestCode;

    boolean step(JSONObject command, Activity main, PrintStream out) throws Exception {
        if (!command.has("js")) return false;
        // The whole queue is drained on each line, so older starts are dropped and only the newest
        // one with an explicit component is built.
        ShadowActivity.IntentForResult latest = null;
        for (ShadowActivity.IntentForResult started = Shadows.shadowOf(main).getNextStartedActivityForResult();
                started != null; started = Shadows.shadowOf(main).getNextStartedActivityForResult()) {
            // Robolectric hands the started screens back newest first.
            if (latest == null && started.intent.getComponent() != null) latest = started;
        }
        if (latest != null) {
            // A newer start replaces the open screen, which goes through pause, stop and destroy
            // first.
            if (screen != null) screen.pause().stop().destroy();
            requestCode = latest.requestCode;
            screen = Robolectric.buildActivity(Class.forName(latest.intent.getComponent().getClassName())
                    .asSubclass(Activity.class), latest.intent).setup();
        }
        if (screen == null) throw new IllegalStateException("No app screen was started for a result");
        // "OBJECT.METHOD" splits at the first dot only; a value with no dot has no method part and
        // fails at target[1].
        String[] target = command.getString("js").split("\\.", 2);
        Object bridge = findInterface(screen.get().getWindow().getDecorView(), target[0]);
        if (bridge == null) throw new IllegalStateException("No WebView has the JavaScript interface " + target[0]);
        JSONArray args = command.optJSONArray("args");
        Object[] values = new Object[args == null ? 0 : args.length()];
        // Every argument is passed as a string or null, so a JSON number reaches the method as its
        // text.
        for (int i = 0; i < values.length; i++) values[i] = args.isNull(i) ? null : args.getString(i);
        // Every public method with this name and argument count is invoked. If none matches,
        // nothing is called and nothing is printed.
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(target[1]) && method.getParameterCount() == values.length) {
                method.invoke(bridge, values);
            }
        }
        // Runs the posts the call made, such as finish, before checking whether the screen is
        // finishing.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        if (screen.get().isFinishing()) {
            ShadowActivity finished = Shadows.shadowOf(screen.get());
            Intent data = finished.getResultIntent();
            out.println("screen " + screen.get().getClass().getSimpleName() + " result " + finished.getResultCode() + " "
                    + Start.json(data == null ? null : Start.describe(data).get("extras")));
            screen.pause().stop().destroy();
            screen = null;
            ((MainActivity) main).onActivityResult(requestCode, finished.getResultCode(), data);
        }
        return true;
    }

    /**
     * Searches the view tree depth-first and returns the first WebView interface registered under
     * the name.
     */
    private static Object findInterface(View view, String name) {
        if (view instanceof WebView) {
            Object found = Shadows.shadowOf((WebView) view).getJavascriptInterface(name);
            if (found != null) return found;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Object found = findInterface(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }
}
