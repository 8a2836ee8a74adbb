package host;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.lordatix.ultrapod.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The host: starts MainActivity under Robolectric and plays the Dart side from a script, one JSON
 * object a line, printing one line for each reply, event and call that the app sends to Dart.
 * Run it with {@code mvn -q test -Dtest=Start -Dscript=FILE}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private PrintStream out = System.out;
    private final long waitMillis = Long.getLong("wait", 5000);
    private ActivityController<? extends Activity> controller;
    private int pending;
    private ShadowActivity.PermissionsRequest answered;

    /** Prints to the given stream instead of standard output. */
    public Start printingTo(PrintStream out) {
        this.out = out;
        return this;
    }

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        if (script == null) throw new IllegalArgumentException("Give the script file with -Dscript=FILE");
        play(Files.readAllLines(Paths.get(script)));
    }

    /** Plays the script lines; returns the activity that ran them. */
    public Activity play(List<String> lines) throws Exception {
        for (String line : lines) {
            if (line.trim().isEmpty() || line.trim().startsWith("//")) continue;
            JSONObject command = new JSONObject(line);
            if (command.has("launch")) {
                launch(intent(command.getJSONObject("launch")));
                continue;
            }
            if (controller == null) launch(new Intent(Intent.ACTION_MAIN));
            step(command);
            settle();
        }
        if (controller == null) launch(new Intent(Intent.ACTION_MAIN));
        settle();
        return controller.get();
    }

    public Activity activity() {
        return controller.get();
    }

    private void launch(Intent intent) throws InterruptedException {
        Class<? extends Activity> type = MainActivity.class;
        if (intent.getComponent() != null) {
            try {
                type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
        }
        controller = Robolectric.buildActivity(type, intent);
        controller.setup();
        controller.windowFocusChanged(true);
        FlutterEngine engine = engine();
        engine.getDartExecutor().setDartSide(new DartExecutor.DartSide() {
            @Override
            public void onInvoke(String channel, String method, Object arguments, MethodChannel.Result reply) {
                out.println("invoke " + channel + " " + method + " " + json(arguments));
                if (reply != null) reply.success(null);
            }

            @Override
            public void onMessage(String channel, Object message, BasicMessageChannel.Reply<Object> reply) {
                out.println("message " + channel + " " + json(message));
                if (reply != null) reply.reply(null);
            }
        });
        out.println("route " + json(engine.getNavigationChannel().getInitialRoute()));
        settle();
    }

    private FlutterEngine engine() {
        return ((io.flutter.embedding.android.FlutterActivity) controller.get()).getFlutterEngine();
    }

    private void step(JSONObject command) throws Exception {
        DartExecutor dart = engine().getDartExecutor();
        if (command.has("call")) {
            String channel = command.getString("call");
            String method = command.getString("method");
            pending++;
            dart.invokeFromDart(channel, method, value(command.opt("args")), new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    pending--;
                    out.println("reply " + channel + " " + method + " success " + json(result));
                }

                @Override
                public void error(String code, String message, Object details) {
                    pending--;
                    out.println("reply " + channel + " " + method + " error " + code + " " + message + " " + json(details));
                }

                @Override
                public void notImplemented() {
                    pending--;
                    out.println("reply " + channel + " " + method + " notImplemented");
                }
            });
        } else if (command.has("listen")) {
            String channel = command.getString("listen");
            dart.listenFromDart(channel, value(command.opt("args")), new EventChannel.EventSink() {
                @Override
                public void success(Object event) {
                    out.println("event " + channel + " " + json(event));
                }

                @Override
                public void error(String code, String message, Object details) {
                    out.println("event " + channel + " error " + code + " " + message + " " + json(details));
                }

                @Override
                public void endOfStream() {
                    out.println("event " + channel + " end");
                }
            });
        } else if (command.has("cancel")) {
            dart.cancelFromDart(command.getString("cancel"), value(command.opt("args")));
        } else if (command.has("grant")) {
            Shadows.shadowOf(controller.get().getApplication()).grantPermissions(command.getString("grant"));
            answerPermissionRequest();
        } else if (command.has("insert")) {
            ContentValues values = new ContentValues();
            JSONObject row = command.getJSONObject("values");
            for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object v = value(row.get(key));
                if (v == null) values.putNull(key);
                else if (v instanceof Integer) values.put(key, (Integer) v);
                else if (v instanceof Long) values.put(key, (Long) v);
                else if (v instanceof Double) values.put(key, (Double) v);
                else if (v instanceof Boolean) values.put(key, (Boolean) v);
                else values.put(key, String.valueOf(v));
            }
            Uri inserted = controller.get().getContentResolver().insert(Uri.parse(command.getString("insert")), values);
            out.println("inserted " + inserted);
        } else if (command.has("result")) {
            JSONObject result = command.getJSONObject("result");
            Intent data = null;
            if (result.has("data")) data = new Intent().setData(Uri.parse(result.getString("data")));
            ((MainActivity) controller.get()).onActivityResult(result.getInt("requestCode"), result.getInt("resultCode"), data);
        } else if (command.has("intent")) {
            controller.newIntent(intent(command.getJSONObject("intent")));
        } else if (command.has("lifecycle")) {
            switch (command.getString("lifecycle")) {
                case "stop":
                    controller.pause().stop();
                    break;
                case "start":
                    controller.restart().resume();
                    break;
                case "destroy":
                    controller.pause().stop().destroy();
                    break;
                default:
                    throw new IllegalArgumentException("Unknown lifecycle step " + command.getString("lifecycle"));
            }
        } else {
            throw new IllegalArgumentException("Unknown script line " + command);
        }
    }

    // Answers the last permission request with the permissions granted now, as the user would.
    private void answerPermissionRequest() {
        ShadowActivity shadow = Shadows.shadowOf(controller.get());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request == null || request == answered) return;
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = controller.get().checkSelfPermission(request.requestedPermissions[i]);
        }
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    // Runs the main looper until the calls of this line are answered, within the bound.
    private void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + waitMillis;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (pending == 0) {
                Thread.sleep(20);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                if (pending == 0) return;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    static Intent intent(JSONObject spec) throws Exception {
        Intent intent = new Intent(spec.optString("action", Intent.ACTION_MAIN));
        if (spec.has("data")) intent.setData(Uri.parse(spec.getString("data")));
        if (spec.has("component")) {
            intent.setClassName(RuntimeEnvironment.getApplication(), spec.getString("component"));
        }
        JSONObject extras = spec.optJSONObject("extras");
        if (extras != null) {
            Bundle bundle = new Bundle();
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object v = extras.get(key);
                if (v instanceof Integer) bundle.putInt(key, (Integer) v);
                else if (v instanceof Boolean) bundle.putBoolean(key, (Boolean) v);
                else bundle.putString(key, String.valueOf(v));
            }
            intent.putExtras(bundle);
        }
        return intent;
    }

    /** JSON text to the values a standard codec hands over: maps, lists, numbers, strings, null. */
    static Object value(Object json) throws Exception {
        if (json == null || json == JSONObject.NULL) return null;
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, value(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(value(array.get(i)));
            return list;
        }
        return json;
    }

    static String json(Object value) {
        if (value == null) return "null";
        Object wrapped = value instanceof String ? null : JSONObject.wrap(value);
        String text = wrapped == null ? JSONObject.quote(String.valueOf(value)) : wrapped.toString();
        // org.json escapes every slash; routes and URIs read better without.
        return text.replace("\\/", "/");
    }
}
