/*
 * Tests workout recording at four levels: the whole flow through Start's scripted channels,
 * WorkoutSensorTracker fed by Robolectric sensor and location shadows, FitnessWorkoutService's
 * notification and wake lock, and FitnessChannel called directly. Events from the tracker, the
 * service and the channel all land in one Recorder as text lines, so the asserts compare strings.
 * tracker() wires a created service and a WorkoutEventRelay to that recorder, reading() pushes a
 * sensor event to whatever listeners are registered, and device() must run before a test's sensors
 * can be found.
 */
package app.platform2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.lordatix.ultrapod.FitnessWorkoutService;

import host.Start;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FitnessWorkoutTest {
    /**
     * Opens a call line and leaves it unclosed, so each use appends its method, its args and the
     * closing brace.
     */
    private static final String FITNESS = "{\"call\": \"com.lordatix.ultrapod/fitness\", ";
    /**
     * The three notification fields as bare JSON members, spliced into start args next to the
     * sensor flags.
     */
    private static final String RUN = "\"notificationChannel\": \"Workouts\", \"notificationTitle\": \"Morning run\", \"notificationBody\": \"Starting\"";

    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = app.getSystemService(SensorManager.class);
    /**
     * Shared by the tracker, the service and the channel in a test; JUnit builds a new test object
     * per test, so each test starts with an empty list.
     */
    private final Recorder events = new Recorder();

    /** Records events and errors as text: the sink of the channel, the service and the tracker. */
    static final class Recorder implements EventChannel.EventSink {
        final List<String> lines = new ArrayList<>();

        @Override
        public void success(Object event) {
            // String.valueOf turns a Map event into text like {type=interrupted,
            // reason=service_destroyed}, the form the asserts match.
            lines.add(String.valueOf(event));
        }

        @Override
        public void error(String code, String message, Object details) {
            // Details are dropped, so error lines read "error", then the code, then the message.
            lines.add("error " + code + " " + message);
        }

        @Override
        public void endOfStream() {
            lines.add("end");
        }
    }

    /**
     * Adds the step counter and the linear acceleration sensor to the shadow; without them
     * getDefaultSensor finds nothing for these types.
     */
    private void device() {
        Shadows.shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        Shadows.shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION));
    }

    @Test
    public void workoutRunsThroughTheChannels() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Each requestPermission reply is held until its grant line. The first start only succeeds
        // once the fitness stream is heard, and a second start is refused while the first runs.
        // Steps count from the first reading, so 1200 then 1242 gives 0 then 42. A "notifications"
        // line prints the current foreground notification, which shows "none" after stop.
        new Start().printingTo(new PrintStream(bytes, true, "UTF-8")).play(Arrays.asList(
                "{\"sensor\": \"step_counter\"}",
                FITNESS + "\"method\": \"requestPermission\", \"args\": {\"kind\": \"location\"}}",
                "{\"grant\": \"android.permission.ACCESS_FINE_LOCATION\"}",
                FITNESS + "\"method\": \"requestPermission\", \"args\": {\"kind\": \"motion\"}}",
                "{\"grant\": \"android.permission.ACTIVITY_RECOGNITION\"}",
                FITNESS + "\"method\": \"capabilities\"}",
                "{\"listen\": \"com.lordatix.ultrapod/fitness/events\"}",
                FITNESS + "\"method\": \"start\", \"args\": {\"gps\": true, \"steps\": true, \"acceleration\": false, " + RUN + "}}",
                "{\"notifications\": true}",
                FITNESS + "\"method\": \"start\", \"args\": {\"gps\": true, \"steps\": true, \"acceleration\": false, " + RUN + "}}",
                "{\"sensor\": \"step_counter\", \"values\": [1200]}",
                "{\"sensor\": \"step_counter\", \"values\": [1242]}",
                "{\"location\": {\"latitude\": 52.52, \"longitude\": 13.405, \"accuracy\": 4.5, \"time\": 1700000000000}}",
                FITNESS + "\"method\": \"updateNotification\", \"args\": {\"notificationTitle\": \"Morning run\", \"notificationBody\": \"42 steps\"}}",
                "{\"notifications\": true}",
                FITNESS + "\"method\": \"stop\"}",
                "{\"notifications\": true}",
                FITNESS + "\"method\": \"start\", \"args\": {\"gps\": false, \"steps\": true, \"acceleration\": false, " + RUN + "}}",
                "{\"notifications\": true}"));
        // Timestamps depend on the clock, so every timestampMs value is replaced by T before
        // comparing.
        String out = bytes.toString("UTF-8").trim().replaceAll("\"timestampMs\":\\d+", "\"timestampMs\":T");
        String reply = "reply com.lordatix.ultrapod/fitness ";
        String event = "event com.lordatix.ultrapod/fitness/events ";
        // Common start of a permission dialog line; each use appends the requested names.
        String dialog = "started android.content.pm.action.REQUEST_PERMISSIONS null null {\"android.content.pm.extra.REQUEST_PERMISSIONS_DEVICE_ID\":0,"
                + "\"android.content.pm.extra.REQUEST_PERMISSIONS_NAMES\":";
        // The %s is motionAuthorized: false after only location is granted, and true once activity
        // recognition is granted.
        String capabilities = "{\"gps\":true,\"gpsEnabled\":true,\"steps\":true,\"acceleration\":false,"
                + "\"locationAuthorized\":true,\"backgroundLocationAuthorized\":true,\"motionAuthorized\":%s,"
                + "\"background\":true,\"outdoorBackground\":true,\"indoorBackgroundRequiresMotion\":true}";
        // Each permission request waits for the answer of its own dialog.
        assertEquals(String.join("\n",
                "route null",
                dialog + "[\"android.permission.ACCESS_FINE_LOCATION\",\"android.permission.ACCESS_COARSE_LOCATION\"]} []",
                reply + "requestPermission success " + String.format(capabilities, false),
                dialog + "[\"android.permission.ACTIVITY_RECOGNITION\"]} []",
                reply + "requestPermission success " + String.format(capabilities, true),
                reply + "capabilities success " + String.format(capabilities, true),
                event + "{\"type\":\"ready\"}",
                reply + "start success null",
                "notification 6205 {\"title\":\"Morning run\",\"text\":\"Starting\"}",
                reply + "start error fitness_unavailable Fitness acquisition is already running or has not finished cleanup null",
                event + "{\"type\":\"steps\",\"steps\":0,\"timestampMs\":T}",
                event + "{\"type\":\"steps\",\"steps\":42,\"timestampMs\":T}",
                event + "{\"type\":\"location\",\"latitude\":52.52,\"longitude\":13.405,\"horizontalAccuracy\":4.5,"
                        + "\"altitude\":null,\"verticalAccuracy\":null,\"timestampMs\":T}",
                reply + "updateNotification success null",
                "notification 6205 {\"title\":\"Morning run\",\"text\":\"42 steps\"}",
                reply + "stop success null",
                "notification none",
                reply + "start success null",
                "notification 6205 {\"title\":\"Morning run\",\"text\":\"Starting\"}"), out);
    }

    @Test
    public void stepsCountFromTheFirstReadingAndACounterResetEndsTheRun() {
        // Granting motion up front lets the tracker register the step counter.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        device();
        WorkoutSensorTracker tracker = tracker();
        tracker.start(false, true, false);
        reading(Sensor.TYPE_STEP_COUNTER, 1_000L, 500f);
        // The first reading, 500, is the base and is sent as 0.
        reading(Sensor.TYPE_STEP_COUNTER, 1_000L, 510f); // same time: dropped
        reading(Sensor.TYPE_STEP_COUNTER, 2_000L, 530f);
        // 530 after the base of 500 is sent as 30; 100 falls below the base and is reported as a
        // counter reset.
        reading(Sensor.TYPE_STEP_COUNTER, 3_000L, 100f); // counter restarted
        reading(Sensor.TYPE_STEP_COUNTER, 4_000L, 600f); // the run has ended
        // Nothing follows the reset error, and the tracker's listener is gone from the sensor
        // manager.
        assertEquals(Arrays.asList("0", "30", "error step_counter_reset Step counter reset during acquisition"), stepsAndErrors());
        assertFalse(Shadows.shadowOf(sensors).hasListener(tracker));
    }

    @Test
    public void motionIsThinnedToOneReadingIn200msAndGivenInG() {
        device();
        WorkoutSensorTracker tracker = tracker();
        tracker.start(false, false, true);
        reading(Sensor.TYPE_LINEAR_ACCELERATION, 1_000_000_000L, 9.80665f, 0f, -4.903325f);
        reading(Sensor.TYPE_LINEAR_ACCELERATION, 1_100_000_000L, 1f, 1f, 1f);
        reading(Sensor.TYPE_LINEAR_ACCELERATION, 1_200_000_000L, 0f, 19.6133f, 0f);
        assertEquals(2, events.lines.size());
        // Values are divided by standard gravity: 9.80665 gives 1.0 and -4.903325 gives -0.5;
        // below, 19.6133 gives 2.0.
        assertTrue(events.lines.get(0), events.lines.get(0).matches(".*xG=1\\.0, yG=0\\.0, zG=-0\\.5.*"));
        assertTrue(events.lines.get(1), events.lines.get(1).matches(".*xG=0\\.0, yG=2\\.0, zG=0\\.0.*"));
    }

    @Test
    public void gpsNeedsPermissionAndAProviderAndItsLossEndsTheRun() {
        LocationManager locations = app.getSystemService(LocationManager.class);
        WorkoutSensorTracker tracker = tracker();
        // Without location permission start throws, and with the permission but a disabled
        // provider it throws "GPS is disabled".
        assertThrows(SecurityException.class, () -> tracker.start(true, false, false));
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Shadows.shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals("GPS is disabled", assertThrows(IllegalStateException.class, () -> tracker.start(true, false, false)).getMessage());
        Shadows.shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        tracker.start(true, false, false);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(1.5);
        fix.setLongitude(2.5);
        // Idling the main looper delivers the simulated fix and the provider change to the
        // tracker's listeners.
        Shadows.shadowOf(locations).simulateLocation(fix);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Shadows.shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Shadows.shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(locations).simulateLocation(fix);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Only the first fix and the gps_disabled error arrive: once the provider is lost the run
        // has ended, so the fix after re-enabling is not sent.
        assertEquals(2, events.lines.size());
        // The fix was made without an accuracy, and the event carries -1.0 as horizontalAccuracy.
        assertTrue(events.lines.get(0), events.lines.get(0).contains("horizontalAccuracy=-1.0"));
        assertEquals("error gps_disabled GPS was disabled during the workout", events.lines.get(1));
    }

    @Test
    public void serviceHoldsOneWorkoutAndReportsItsDestruction() {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FitnessWorkoutService service = Robolectric.buildService(FitnessWorkoutService.class).create().get();
        // Indoor runs need activity recognition from API 34; outdoor ones do not.
        assertThrows(SecurityException.class, () -> service.startWorkout(false, false, false, "Workouts", "Walk", "Starting", events));
        // The refused start leaves no foreground notification behind.
        assertNull(Shadows.shadowOf(service).getLastForegroundNotification());
        service.startWorkout(true, false, false, "Workouts", "Walk", "Starting", events);
        // A second start while one workout runs is refused.
        assertThrows(IllegalStateException.class, () -> service.startWorkout(true, false, false, "Workouts", "Walk", "Again", events));
        service.updateNotification("Walk", "1 km");
        Notification shown = Shadows.shadowOf(service).getLastForegroundNotification();
        assertEquals("1 km", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(2131165305, shown.getSmallIcon().getResId());
        // The wake lock is held while the workout runs and released by onDestroy.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        service.onDestroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Destroying the service reports one interrupted event with the reason service_destroyed;
        // after that, updating the notification throws.
        assertEquals(Arrays.asList("{type=interrupted, reason=service_destroyed}"), events.lines);
        assertThrows(IllegalStateException.class, () -> service.updateNotification("Walk", "2 km"));
    }

    @Test
    public void channelRefusesBadStartsAndIsFreeAgainAfterAFailedOrLostOne() {
        // Makes Robolectric bind the real FitnessWorkoutService, so start goes through an actual
        // service connection.
        System.setProperty("robolectric.bindRealServices", "true");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        FitnessChannel channel = new FitnessChannel(activity);
        Map<String, Object> outdoor = new HashMap<>();
        outdoor.put("gps", true);
        outdoor.put("steps", false);
        outdoor.put("acceleration", false);
        outdoor.put("notificationChannel", "Workouts");
        outdoor.put("notificationTitle", "Run");
        outdoor.put("notificationBody", " ");
        // Start first requires a listener on the fitness stream, then checks the notification
        // text: a body of only a space counts as blank.
        assertEquals("error fitness_unavailable Listen to fitness events before starting", call(channel, "start", outdoor));
        channel.onListen(null, events);
        assertEquals("error invalid_argument Workout notification text must not be blank", call(channel, "start", outdoor));
        // updateNotification fails while no workout runs.
        assertEquals("error fitness_unavailable Fitness acquisition is not running",
                call(channel, "updateNotification", Map.of("notificationTitle", "Run", "notificationBody", "1 km")));
        outdoor.put("notificationBody", "Starting");
        // No location permission: the service refuses and the channel is left free.
        assertEquals("error permission_denied Precise location permission is required", call(channel, "start", outdoor));
        // A start refused by the service leaves no connection behind, so the channel is free for
        // the next start.
        assertNull(channel.serviceConnection);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("success null", call(channel, "start", outdoor));
        // Simulating a lost service sends an interrupted event and clears the service, after which
        // a new start succeeds.
        channel.serviceConnection.onServiceDisconnected(new android.content.ComponentName(app, FitnessWorkoutService.class));
        assertEquals("{type=interrupted, reason=service_disconnected}", events.lines.get(events.lines.size() - 1));
        assertNull(channel.service);
        assertEquals("success null", call(channel, "start", outdoor));
    }

    private String call(FitnessChannel channel, String method, Map<String, Object> args) {
        // A one-slot array, because the anonymous Result can only write through an effectively
        // final reference; "none" stays if no answer arrives.
        String[] answer = {"none"};
        channel.onMethodCall(new MethodCall(method, args), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = "success " + result;
            }

            @Override
            public void error(String code, String message, Object details) {
                answer[0] = "error " + code + " " + message;
            }

            @Override
            public void notImplemented() {
                answer[0] = "notImplemented";
            }
        });
        // Idling the main looper lets answers that come after the service is bound arrive before
        // the slot is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return answer[0];
    }

    private WorkoutSensorTracker tracker() {
        FitnessWorkoutService service = Robolectric.buildService(FitnessWorkoutService.class).create().get();
        // The service's events field points at the recorder, so its events land in the same list
        // as the tracker's.
        service.events = events;
        return new WorkoutSensorTracker(app, new WorkoutEventRelay(events, service));
    }

    /**
     * Needs device() for step or motion types, since the sensor is looked up with
     * getDefaultSensor.
     */
    private void reading(int type, long timestamp, float... values) {
        Shadows.shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(type)).setValues(values).setTimestamp(timestamp).build());
    }

    private List<String> stepsAndErrors() {
        List<String> out = new ArrayList<>();
        for (String line : events.lines) {
            // A steps event becomes just its count, for example "30"; an error line is kept whole,
            // and a line without "steps=" stays unchanged because the pattern does not match.
            out.add(line.startsWith("error") ? line : line.replaceAll(".*steps=(\\d+).*", "$1"));
        }
        return out;
    }
}
