/*
 * Runs a script against the app under Robolectric. play reads each line that is not blank or a
 * "//" comment as JSON, after filling in placeholders. The first line that needs the app launches
 * MainActivity, or the named component. step hands each line to one handler: channel calls and
 * event streams, permissions, providers, intents, lifecycle, files, sensors, location, services
 * and servers. Lines it does not handle go to Screens, MediaSessions, Widgets, Usb and Devices, in
 * that order. After each line settle runs the looper, services and jobs until every call is
 * answered or the wait runs out. Then the started activities and the device and USB reports are
 * printed. The Dart side prints everything the app sends it and answers null.
 */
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
// Real image decoding: photo saves read the JPEG header, thumbnails decode and scale.
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Call printingTo before play so that the launch output goes to the same stream.
     */
    private PrintStream out = System.out;
    /**
     * Bound on each settle, in milliseconds, from -Dwait; 5000 by default.
     */
    private final long waitMillis = Long.getLong("wait", 5000);
    private ActivityController<? extends Activity> controller;
    /**
     * Calls sent from the Dart side that have not been answered yet; settle waits for this to
     * reach zero.
     */
    private int pending;
    private final Devices devices = new Devices();
    private final Widgets widgets = new Widgets();
    private final Screens screens = new Screens();
    private final MediaSessions mediaSessions = new MediaSessions();
    private final Usb usb = new Usb();
    // The permission dialog the app opened and the user has not answered yet.
    private Intent permissionDialog;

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
            // Placeholders are filled in before parsing, so they may stand inside JSON strings.
            JSONObject command = new JSONObject(expand(line));
            if (command.has("launch")) {
                launch(intent(command.getJSONObject("launch")));
                continue;
            }
            if (controller == null && command.has("sensor")) {
                // A sensor line before the launch gives the device that sensor when the app starts.
                sensor(command);
                continue;
            }
            // Any other first line launches the default MAIN intent before it runs.
            if (controller == null) launch(new Intent(Intent.ACTION_MAIN));
            // After a line runs, the order is fixed: settle, then activities started, then device
            // and USB reports. The printed starts therefore include those made by the work settle
            // ran.
            step(command);
            settle();
            printStarted();
            devices.report(controller.get(), out);
            usb.report(out);
        }
        // Even an empty script launches the app and settles once.
        if (controller == null) launch(new Intent(Intent.ACTION_MAIN));
        settle();
        return controller.get();
    }

    public Activity activity() {
        return controller.get();
    }

    /**
     * Providers and the storage volume are set up again at every launch. SystemHost starts a new
     * process and any open permission dialog is forgotten, so a relaunch begins from a clean
     * system side.
     */
    private void launch(Intent intent) throws InterruptedException {
        Class<? extends Activity> type = MainActivity.class;
        if (intent.getComponent() != null) {
            try {
                type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
        }
        // The documents provider serves the folder -Ddocuments=DIR (examples/storage by default) as root "primary".
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(com.android.externalstorage.ExternalStorageProvider.AUTHORITY,
                new com.android.externalstorage.ExternalStorageProvider(new java.io.File(System.getProperty("documents", "examples/storage")))
                        .attach(RuntimeEnvironment.getApplication()));
        // The calendar and contacts stand-ins answer under the system authorities, empty at each launch.
        Robolectric.setupContentProvider(com.android.providers.calendar.CalendarProvider.class, android.provider.CalendarContract.AUTHORITY);
        Robolectric.setupContentProvider(com.android.providers.contacts.ContactsProvider.class, android.provider.ContactsContract.AUTHORITY);
        // The media store stand-in answers under "media", empty at each launch, on a mounted primary volume.
        Robolectric.setupContentProvider(com.android.providers.media.MediaProvider.class, android.provider.MediaStore.AUTHORITY);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.os.storage.StorageManager.class)).addStorageVolume(
                new org.robolectric.shadows.StorageVolumeBuilder("emulated;0", RuntimeEnvironment.getApplication().getCacheDir(), "Internal storage",
                        android.os.UserHandle.CURRENT, android.os.Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        // Set before the activity is built, so binds made during setup already reach real
        // services.
        System.setProperty("robolectric.bindRealServices", "true");
        SystemHost.newProcess();
        permissionDialog = null;
        controller = Robolectric.buildActivity(type, intent);
        controller.setup();
        // Gives the window focus, as a foreground activity has.
        controller.windowFocusChanged(true);
        FlutterEngine engine = engine();
        // Printed before the Dart side is replaced.
        out.println("route " + json(engine.getNavigationChannel().getInitialRoute()));
        engine.getDartExecutor().setDartSide(new DartExecutor.DartSide() {
            @Override
            public void onInvoke(String channel, String method, Object arguments, MethodChannel.Result reply) {
                out.println("invoke " + channel + " " + method + " " + json(arguments));
                // Every invoke and message is answered with null, so the app's callbacks complete.
                if (reply != null) reply.success(null);
            }

            @Override
            public void onMessage(String channel, Object message, BasicMessageChannel.Reply<Object> reply) {
                out.println("message " + channel + " " + json(message));
                if (reply != null) reply.reply(null);
            }
        });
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
            // Counted before the call, because the reply may arrive inside invokeFromDart.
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
            // The stream's sink is not forgotten here; whatever the app sends after the cancel
            // still prints.
            dart.cancelFromDart(command.getString("cancel"), value(command.opt("args")));
        } else if (command.has("grant")) {
            Shadows.shadowOf(controller.get().getApplication()).grantPermissions(command.getString("grant"));
            // Granting also answers a permission dialog that is still open, with the current state
            // of each permission it asked for.
            answerPermissionRequest();
        } else if (command.has("insert")) {
            ContentValues values = new ContentValues();
            JSONObject row = command.getJSONObject("values");
            // Each value keeps its JSON type: 3 goes in as Integer, 3.5 as Double, and true as
            // Boolean. A nested object or array is stored as the text of its map or list.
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
            // The result carries only a data URI, never extras.
            if (result.has("data")) data = new Intent().setData(Uri.parse(result.getString("data")));
            ((MainActivity) controller.get()).onActivityResult(result.getInt("requestCode"), result.getInt("resultCode"), data);
        } else if (command.has("intent")) {
            controller.newIntent(intent(command.getJSONObject("intent")));
        } else if (command.has("lifecycle")) {
            switch (command.getString("lifecycle")) {
                case "stop":
                    // "stop" pauses and stops the activity; "start" restarts it from stopped and
                    // resumes it, so "start" belongs after a "stop".
                    controller.pause().stop();
                    break;
                case "start":
                    controller.restart().resume();
                    break;
                case "destroy":
                    try {
                        controller.pause().stop().destroy();
                    } catch (RuntimeException e) {
                        // When onDestroy throws before the engine goes, the engine is torn down here, as the
                        // process would be, so no stream stays open.
                        out.println("destroy error " + e);
                        engine().destroy();
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Unknown lifecycle step " + command.getString("lifecycle"));
            }
        } else if (command.has("write")) {
            // Writes a file for a job to find; a relative path is under the app's cache folder.
            java.io.File file = new java.io.File(controller.get().getCacheDir(), command.getString("write"));
            // An absolute path replaces the cache-relative one, and missing parent folders are
            // made.
            if (command.getString("write").startsWith("/")) file = new java.io.File(command.getString("write"));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), command.optString("text").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            out.println("wrote " + command.getString("write"));
        } else if (command.has("sticky")) {
            controller.get().sendStickyBroadcast(intent(command.getJSONObject("sticky")));
        } else if (command.has("sensor")) {
            sensor(command);
        } else if (command.has("location")) {
            location(command.getJSONObject("location"));
        } else if (command.has("notifications")) {
            printNotifications();
        } else if (command.has("service")) {
            // {"service": {"component": CLASS, "action": A, ...}}: the system starts that service of the app.
            controller.get().startService(intent(command.getJSONObject("service")));
        } else if (command.has("serve")) {
            // {"serve": {PATH: TEXT or {"base64": B, "stall": N}}}: a loopback server; ${server} in later lines.
            // With "tls": true it answers HTTPS, with a certificate this JVM trusts.
            out.println("serving " + SystemHost.serve(command.getJSONObject("serve"), command.optBoolean("tls")));
        } else if (screens.step(command, controller.get(), out)) {
            // {"js": "OBJECT.METHOD", "args": [...]}: an app screen's page calls its JavaScript interface; see Screens.
        } else if (mediaSessions.step(command, controller.get(), out)) {
            // {"session": {...}}, {"listener": ...}: other apps' media sessions and notifications; see MediaSessions.
        } else if (widgets.step(command, controller.get(), out)) {
            // {"widget": "add" | "update" | "press" | "png" | "delete" | "engine", ...}: see Widgets.
        } else if (usb.step(command, controller.get(), out)) {
            // {"usb": "attach" | "report" | "detach", ...}: USB devices on the port; see Usb.
        } else if (devices.step(command, controller.get())) {
            // {"network": TYPE}, {"audio_devices": [...]}, {"contrast": N}: see Devices.
        } else {
            throw new IllegalArgumentException("Unknown script line " + command);
        }
    }

    // The system side of services. Binds go to Robolectric's real bound services (the property
    // robolectric.bindRealServices, set at launch): the bound service is created, its onBind binder
    // goes to the code's connection, and it is destroyed when its last connection unbinds. A
    // service of the app that is started and not bound is created here, gets its start commands and
    // is destroyed when the code stops it (stopService, or stopSelf in the service). Robolectric
    // records a bind as a start, so the newest records, one for each new bound connection, are the binds.
    private final Map<android.content.ComponentName, android.app.Service> services = new LinkedHashMap<>();
    /**
     * Connections are compared by identity, as the same connection object identifies a bind.
     */
    private final Map<android.content.ServiceConnection, android.content.ComponentName> boundTo = new java.util.IdentityHashMap<>();
    /**
     * One counter shared by every started service, raised on each start command.
     */
    private int startId;

    /**
     * Matches the newest start records with the connections that are new since the last call.
     * Example: 3 records and 1 new connection give firstBind 2, so record 2 names that
     * connection's service and records 0 and 1 are starts. A start reaches only services of this
     * app that are not bound now. It creates the service on first use and then delivers the
     * command. Stops and stopSelf destroy the service and forget it.
     */
    private void runServices() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowApplication shadow = Shadows.shadowOf(app);
        List<android.content.ServiceConnection> live = new ArrayList<>(shadow.getBoundServiceConnections());
        // Connections that have since unbound drop out, so their components count as unbound
        // again.
        boundTo.keySet().removeIf(c -> !live.contains(c));
        List<android.content.ServiceConnection> fresh = new ArrayList<>();
        for (android.content.ServiceConnection c : live) if (!boundTo.containsKey(c)) fresh.add(c);
        List<Intent> records = new ArrayList<>();
        for (Intent i = shadow.getNextStartedService(); i != null; i = shadow.getNextStartedService()) records.add(i);
        int firstBind = records.size() - fresh.size();
        for (int r = Math.max(firstBind, 0); r < records.size(); r++) boundTo.put(fresh.get(r - firstBind), records.get(r).getComponent());
        for (int r = 0; r < firstBind; r++) {
            Intent intent = records.get(r);
            android.content.ComponentName name = intent.getComponent();
            // Starts aimed at another package, or at a component held by a bound connection, are
            // skipped; a bound service's lifecycle belongs to Robolectric's real binding.
            if (name == null || !name.getPackageName().equals(app.getPackageName()) || boundTo.containsValue(name)) continue;
            android.app.Service service = services.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(android.app.Service.class), intent).get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                // get() returns the service without calling create(), so onCreate is called here
                // exactly once, before the first start command.
                service.onCreate();
                services.put(name, service);
            }
            service.onStartCommand(intent, 0, ++startId);
        }
        for (Intent i = shadow.getNextStoppedService(); i != null; i = shadow.getNextStoppedService()) {
            android.app.Service service = services.remove(i.getComponent());
            if (service != null) service.onDestroy();
        }
        // Iterates over a copy because destroyed services are removed from the map inside the
        // loop.
        for (android.app.Service service : new ArrayList<>(services.values())) {
            if (Shadows.shadowOf(service).isStoppedBySelf() && services.values().remove(service)) service.onDestroy();
        }
    }

    // {"sensor": NAME, "values": [...], "afterMs": N}: the device gets the sensor (NAME is a Sensor
    // TYPE_ constant without the prefix, e.g. step_counter); with values, a reading comes afterMs
    // (1000 by default) after the line before to the listeners of that sensor.
    private void sensor(JSONObject command) throws Exception {
        // The name becomes a Sensor field by reflection: "step_counter" reads TYPE_STEP_COUNTER. A
        // name with no such field fails the line.
        int type = android.hardware.Sensor.class.getField("TYPE_" + command.getString("sensor").toUpperCase(java.util.Locale.ROOT)).getInt(null);
        android.hardware.Sensor sensor = null;
        // Both the application's and the activity's sensor managers get the sensor, since code may
        // use either. Before launch both entries are the application, and the second finds the
        // sensor already there.
        for (android.content.Context context : new android.content.Context[] {RuntimeEnvironment.getApplication(), controller == null ? RuntimeEnvironment.getApplication() : controller.get()}) {
            android.hardware.SensorManager manager = context.getSystemService(android.hardware.SensorManager.class);
            if (manager.getDefaultSensor(type) == null) {
                // One Sensor instance is shared by every manager that lacks it.
                if (sensor == null) sensor = org.robolectric.shadows.ShadowSensor.newInstance(type);
                Shadows.shadowOf(manager).addSensor(sensor);
            }
        }
        JSONArray values = command.optJSONArray("values");
        if (values == null) return;
        // Time passes before the reading, so work scheduled in that span runs first.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(command.optLong("afterMs", 1000)));
        float[] floats = new float[values.length()];
        for (int i = 0; i < floats.length; i++) floats[i] = (float) values.getDouble(i);
        // An identity set, so a manager shared by both contexts is sent the event only once.
        java.util.Set<android.hardware.SensorManager> managers = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        for (android.content.Context context : new android.content.Context[] {RuntimeEnvironment.getApplication(), controller == null ? RuntimeEnvironment.getApplication() : controller.get()}) {
            android.hardware.SensorManager manager = context.getSystemService(android.hardware.SensorManager.class);
            if (!managers.add(manager)) continue;
            android.hardware.SensorEvent event = org.robolectric.shadows.SensorEventBuilder.newBuilder()
                    .setSensor(manager.getDefaultSensor(type)).setValues(floats)
                    .setTimestamp(android.os.SystemClock.elapsedRealtimeNanos()).build();
            Shadows.shadowOf(manager).sendSensorEventToListeners(event);
        }
    }

    // {"location": {"latitude": N, "longitude": N, "accuracy": N, "altitude": N, "time": MS}}: a GPS
    // fix for the location listeners.
    private void location(JSONObject fix) throws Exception {
        android.location.Location location = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(fix.getDouble("latitude"));
        location.setLongitude(fix.getDouble("longitude"));
        if (fix.has("accuracy")) location.setAccuracy((float) fix.getDouble("accuracy"));
        if (fix.has("altitude")) location.setAltitude(fix.getDouble("altitude"));
        // The fix time defaults to the current wall clock; the elapsed time is always now.
        location.setTime(fix.optLong("time", System.currentTimeMillis()));
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager.class)).simulateLocation(location);
    }

    // {"notifications": true}: prints each notification shown: notification ID {"title", "text"}.
    private void printNotifications() {
        android.app.NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
        android.service.notification.StatusBarNotification[] shown = Shadows.shadowOf(manager).getActiveNotifications();
        // An empty shade still prints one line, so the output always shows that the check ran.
        if (shown.length == 0) out.println("notification none");
        for (android.service.notification.StatusBarNotification n : shown) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("title", String.valueOf(n.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_TITLE)));
            d.put("text", String.valueOf(n.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_TEXT)));
            out.println("notification " + n.getId() + " " + json(d));
        }
    }

    // Answers the open permission dialog with the permissions granted now, as the user would: the
    // dialog's result goes back to the activity that started it, which closes its open request.
    private void answerPermissionRequest() {
        // Does nothing when no permission dialog is open.
        if (permissionDialog == null) return;
        String[] names = permissionDialog.getStringArrayExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        // Each requested name is answered with its state now, PERMISSION_GRANTED (0) or
        // PERMISSION_DENIED (-1), in the order the dialog asked.
        for (int i = 0; i < results.length; i++) results[i] = controller.get().checkSelfPermission(names[i]);
        Intent answer = new Intent().putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The dialog is answered only once; a later grant finds no dialog open.
        Shadows.shadowOf(controller.get()).receiveResult(permissionDialog, Activity.RESULT_OK, answer);
        permissionDialog = null;
    }

    // Runs the main looper until the calls of this line are answered, within the bound.
    private void settle() throws InterruptedException {
        // Each round runs services, the looper and jobs. When nothing is pending, it sleeps 20 ms
        // and runs the looper once more, so work posted meanwhile from background threads is
        // caught before returning. Otherwise it polls every 10 ms. If the bound runs out, it
        // returns with no error and with the calls still pending.
        long end = System.currentTimeMillis() + waitMillis;
        do {
            runServices();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // Jobs run when their network is there; transfers to the loopback server finish.
            SystemHost.runJobs(RuntimeEnvironment.getApplication());
            if (pending == 0 && !SystemHost.busy()) {
                Thread.sleep(20);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                if (pending == 0 && !SystemHost.busy()) return;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    static Intent intent(JSONObject spec) throws Exception {
        // The action defaults to MAIN.
        Intent intent = new Intent(spec.optString("action", Intent.ACTION_MAIN));
        if (spec.has("data")) intent.setData(Uri.parse(spec.getString("data")));
        if (spec.has("component")) {
            // The component class is placed in the app's own package.
            intent.setClassName(RuntimeEnvironment.getApplication(), spec.getString("component"));
        }
        JSONObject extras = spec.optJSONObject("extras");
        if (extras != null) {
            Bundle bundle = new Bundle();
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object v = extras.get(key);
                // Extras keep only ints and booleans as such: 5 becomes an int, while 2.5 or a
                // number too big for an int becomes a string.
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
        // Both Java null and JSONObject.NULL become null.
        if (json == null || json == JSONObject.NULL) return null;
        // {"$base64": TEXT} and {"$file": PATH} stand for byte arrays (a Uint8List on the Dart side).
        if (json instanceof JSONObject && ((JSONObject) json).length() == 1 && ((JSONObject) json).has("$base64")) {
            return java.util.Base64.getDecoder().decode(((JSONObject) json).getString("$base64"));
        }
        if (json instanceof JSONObject && ((JSONObject) json).length() == 1 && ((JSONObject) json).has("$file")) {
            return Files.readAllBytes(Paths.get(((JSONObject) json).getString("$file")));
        }
        // Any other object becomes a map, in the order its keys are iterated; the $base64 and
        // $file forms count only when they are the object's single key.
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
        // Strings, booleans and numbers pass through as org.json parsed them, as Integer, Long or
        // Double.
        return json;
    }

    // ${cache} and ${files} in a script line stand for the app's cache and files folders.
    static String expand(String line) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The cache and files folders are filled in first, then SystemHost.expand handles its own
        // placeholders, such as ${server}.
        return SystemHost.expand(line.replace("${cache}", app.getCacheDir().getPath()).replace("${files}", app.getFilesDir().getPath()));
    }

    // Prints each activity started since the last line: started ACTION DATA TYPE EXTRAS FLAGS.
    private void printStarted() {
        org.robolectric.shadows.ShadowApplication app = Shadows.shadowOf(controller.get().getApplication());
        for (Intent started = app.getNextStartedActivity(); started != null; started = app.getNextStartedActivity()) {
            Map<String, Object> d = describe(started);
            out.println("started " + d.get("action") + " " + d.get("data") + " " + d.get("type") + " "
                    + json(d.get("extras")) + " " + json(d.get("flags")));
            // The newest permission request is kept for the next "grant" line to answer.
            if (android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) permissionDialog = started;
        }
    }

    // An intent as a map; extras that are intents, bundles or URIs are described in turn.
    static Map<String, Object> describe(Intent intent) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("action", intent.getAction());
        d.put("data", intent.getDataString());
        d.put("type", intent.getType());
        d.put("extras", describe(intent.getExtras()));
        List<String> flags = new ArrayList<>();
        // Known flags are printed by name and cleared from the rest, and any bits left over print
        // as one hex number. For example FLAG_ACTIVITY_NEW_TASK | FLAG_GRANT_READ_URI_PERMISSION
        // gives ["GRANT_READ_URI_PERMISSION", "ACTIVITY_NEW_TASK"].
        int rest = intent.getFlags();
        String[] names = {"GRANT_READ_URI_PERMISSION", "GRANT_WRITE_URI_PERMISSION", "GRANT_PERSISTABLE_URI_PERMISSION",
                "GRANT_PREFIX_URI_PERMISSION", "ACTIVITY_NEW_TASK", "ACTIVITY_CLEAR_TOP"};
        int[] bits = {Intent.FLAG_GRANT_READ_URI_PERMISSION, Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION, Intent.FLAG_GRANT_PREFIX_URI_PERMISSION,
                Intent.FLAG_ACTIVITY_NEW_TASK, Intent.FLAG_ACTIVITY_CLEAR_TOP};
        for (int i = 0; i < bits.length; i++) {
            if ((rest & bits[i]) != 0) flags.add(names[i]);
            rest &= ~bits[i];
        }
        if (rest != 0) flags.add("0x" + Integer.toHexString(rest));
        d.put("flags", flags);
        return d;
    }

    private static Map<String, Object> describe(Bundle bundle) {
        // Sorted keys keep the printed extras in the same order on every run. A null bundle gives
        // an empty map.
        Map<String, Object> map = new java.util.TreeMap<>();
        if (bundle == null) return map;
        for (String key : bundle.keySet()) {
            Object v = bundle.get(key);
            if (v instanceof Intent) v = describe((Intent) v);
            else if (v instanceof Bundle) v = describe((Bundle) v);
            else if (v instanceof Uri || v instanceof CharSequence) v = v.toString();
            else if (v instanceof Object[]) v = java.util.Arrays.asList((Object[]) v);
            map.put(key, v);
        }
        return map;
    }

    // Byte arrays print as their size; a PNG also gives its width and height.
    static String bytes(byte[] b) {
        // The PNG signature is checked and the length must reach 24, because the width and height
        // are read as big-endian ints at offsets 16 and 20. Anything else prints only its size.
        boolean png = b.length >= 24 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
        java.nio.ByteBuffer header = java.nio.ByteBuffer.wrap(b);
        return png ? "<png " + header.getInt(16) + "x" + header.getInt(20) + ", " + b.length + " bytes>" : "<" + b.length + " bytes>";
    }

    static String json(Object value) {
        if (value == null) return "null";
        if (value instanceof byte[]) return bytes((byte[]) value);
        // Strings are quoted directly. Other values are wrapped by org.json, and a value it cannot
        // wrap prints as the quoted text of String.valueOf.
        Object wrapped = value instanceof String ? null : JSONObject.wrap(value);
        String text = wrapped == null ? JSONObject.quote(String.valueOf(value)) : wrapped.toString();
        // org.json escapes every slash; routes and URIs read better without.
        return text.replace("\\/", "/");
    }
}
