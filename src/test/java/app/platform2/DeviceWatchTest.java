/*
 * Drives the app's platform channels through a scripted host and compares what it prints. Each
 * test feeds JSON lines to Start.play, which prints one text line per reply, stream event or
 * visible side effect such as a vibration or a started intent. The call, listen and cancel helpers
 * build those lines against one shared channel prefix, and play drops the first printed line
 * before returning the rest. The tests cover network watches keyed by a generation number,
 * orientation from the accelerometer, audio output devices and the output switcher, contrast,
 * haptics and the store review flow.
 */
package app.platform2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Vibrator;

import host.Start;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.EventChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Network watch, orientation, audio route, contrast, haptics and review through MainActivity's channels. */
@RunWith(RobolectricTestRunner.class)
public class DeviceWatchTest {
    /**
     * Prefix of every channel name, both in the scripted input and in the expected output, so the
     * two must stay equal.
     */
    private static final String P = "com.lordatix.ultrapod/";

    /**
     * Args is pasted in as raw JSON, so "null", "4", "5.9" or an object literal reach the channel
     * unchanged; call("network", "ready", "4") asks the network channel's ready method with the
     * number 4.
     */
    private static String call(String channel, String method, String args) {
        return "{\"call\": \"" + P + channel + "\", \"method\": \"" + method + "\", \"args\": " + args + "}";
    }

    /**
     * Streams live on the channel name plus "/events"; for the network channel the args carry the
     * watch generation.
     */
    private static String listen(String channel, String args) {
        return "{\"listen\": \"" + P + channel + "/events\", \"args\": " + args + "}";
    }

    /**
     * A cancel line names only the stream and carries no args.
     */
    private static String cancel(String channel) {
        return "{\"cancel\": \"" + P + channel + "/events\"}";
    }

    /**
     * Every call builds a new Start, so state set by one play, such as a network type, does not
     * carry into the next.
     */
    private static List<String> play(String... lines) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new Start().printingTo(new PrintStream(bytes, true, "UTF-8")).play(Arrays.asList(lines));
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size and its
        // remove would throw.
        List<String> out = new ArrayList<>(Arrays.asList(bytes.toString("UTF-8").trim().split("\n")));
        out.remove(0); // the route
        return out;
    }

    @Test
    public void networkWatchSendsTheNewType() throws Exception {
        // Setting the network to wifi before listening makes the first event of watch 3 the
        // current type, and a later change is pushed before the next current reply reads it.
        assertEquals(Arrays.asList(
                        "reply " + P + "network current success \"wifi\"",
                        "event " + P + "network/events \"wifi\"",
                        "event " + P + "network/events \"none\"",
                        "reply " + P + "network current success \"none\""),
                play("{\"network\": \"wifi\"}", call("network", "current", "null"), listen("network", "3"),
                        "{\"network\": \"none\"}", call("network", "current", "null")));
    }

    @Test
    public void networkCallsMustNameTheWatchAndReleaseClosesIt() throws Exception {
        // A null generation is refused with an error event, and watch 5 starts by sending the
        // current type, which is "other" when no network line was given. Ready with 4 finds no
        // watch, while 5.9 is accepted as watch 5. After release the watch still answers, but as
        // closing, and a second release succeeds again.
        assertEquals(Arrays.asList(
                        "event " + P + "network/events error download_network_invalid_generation Expected a network watch generation null",
                        "event " + P + "network/events \"other\"",
                        "reply " + P + "network ready error download_network_owner_missing No matching network watch 4",
                        "reply " + P + "network ready success null",
                        "reply " + P + "network release success null",
                        "reply " + P + "network ready error download_network_closing Network watch is closing 5",
                        "reply " + P + "network release success null"),
                play(listen("network", "null"), listen("network", "5"), call("network", "ready", "4"),
                        call("network", "ready", "5.9"), call("network", "release", "5"), call("network", "ready", "5"),
                        call("network", "release", "5")));
    }

    @Test
    public void aWatchThatFailedToCloseDoesNotStopTheDestroyAndItsStreamClosed() throws Exception {
        Start start = new Start().printingTo(new PrintStream(new ByteArrayOutputStream()));
        // Keeps the Start and the Activity it returns, so the later play continues on the same
        // activity and the same watch 8.
        Activity activity = start.play(Arrays.asList(listen("network", "8")));
        // The system has lost the registration: unregistering the callback now fails.
        ShadowConnectivityManager connectivity = Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
        // The callbacks are copied first so that unregistering them does not change the collection
        // being walked.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(connectivity.getNetworkCallbacks())) {
            RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class).unregisterNetworkCallback(callback);
        }
        // Clearing the shadow's record of past registrations, together with strict unregistration,
        // makes the app's own unregister throw IllegalArgumentException.
        ReflectionHelpers.<java.util.Set<?>>getStaticField(ShadowConnectivityManager.class, "historicallyRegisteredCallbacks").clear();
        connectivity.setStrictUnregistration(true);
        // The stream handler for network/events is taken from the DartExecutor's handler map while
        // the activity still runs, so its sink can be checked after destroy.
        Map<String, Object> handlers = ReflectionHelpers.getField(((FlutterActivity) activity).getFlutterEngine().getDartExecutor(), "handlers");
        EventChannel.IncomingStreamRequestHandler stream = (EventChannel.IncomingStreamRequestHandler) handlers.get(P + "network/events");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Output from before the failing release is dropped by printing to a fresh buffer on the
        // same Start.
        start.printingTo(new PrintStream(bytes, true, "UTF-8")).play(Arrays.asList(
                call("network", "release", "8"), "{\"lifecycle\": \"destroy\"}"));
        String[] out = bytes.toString("UTF-8").trim().split("\n");
        // Only the start of the reply is compared, because the error details continue past the
        // exception text.
        assertTrue(out[0], out[0].startsWith("reply " + P + "network release error download_network_unavailable "
                + "NetworkCallback was not registered \"java.lang.IllegalArgumentException: NetworkCallback was not registered"));
        // The destroy must still finish: its last printed line is not a destroy error even though
        // closing the watch failed.
        assertFalse(out[out.length - 1], out[out.length - 1].startsWith("destroy error"));
        // An empty active sink shows that the event stream was closed during destroy.
        assertNull(stream.activeSink.get());
    }

    @Test
    public void orientationStreamSendsQuarterTurns() throws Exception {
        // Gravity along the y axis, as in [0, 9.8, 0], gives 0, and gravity along x, as in [9.8,
        // 0, 0], gives -90. The bare sensor line without values installs the accelerometer before
        // the stream is opened.
        assertEquals(Arrays.asList(
                        "event " + P + "orientation/events 0",
                        "event " + P + "orientation/events -90",
                        "event " + P + "orientation/events -90"),
                play("{\"sensor\": \"accelerometer\"}", listen("orientation", "null"),
                        "{\"sensor\": \"accelerometer\", \"values\": [0, 9.8, 0]}",
                        "{\"sensor\": \"accelerometer\", \"values\": [9.8, 0, 0]}",
                        // The same quarter turn is not sent again; while stopped nothing is sent, and
                        // after the restart the turn is sent afresh.
                        "{\"sensor\": \"accelerometer\", \"values\": [9.7, 0.8, 0]}",
                        "{\"lifecycle\": \"stop\"}",
                        "{\"sensor\": \"accelerometer\", \"values\": [0, 9.8, 0]}",
                        "{\"lifecycle\": \"start\"}",
                        "{\"sensor\": \"accelerometer\", \"values\": [9.8, 0, 0]}"));
    }

    @Test
    public void orientationWithoutAnAccelerometerIsUnavailable() throws Exception {
        // Without a sensor line no accelerometer exists, so opening the stream yields one error
        // event and nothing else.
        assertEquals(Arrays.asList("event " + P + "orientation/events error orientation_unavailable Device orientation sensor is unavailable null"),
                play(listen("orientation", "null")));
    }

    @Test
    public void audioRouteAnswersAndStreamsTheDevices() throws Exception {
        // The speaker entry expected from a "speaker" device; a "bluetooth_a2dp" device is
        // reported with bluetooth true.
        String speaker = "{\"name\":\"Phone speaker\",\"bluetooth\":false}";
        // Before any audio_devices line, current fails. After the two-device update the event
        // lists both devices, and the speaker-only update after cancel sends nothing. The
        // successful showPicker is followed by the "output switcher shown" line.
        assertEquals(Arrays.asList(
                        "reply " + P + "audio_route current error audio_route_unavailable No output returned for music audio attributes null",
                        "reply " + P + "audio_route current success {\"devices\":[" + speaker + "]}",
                        "event " + P + "audio_route/events {\"devices\":[" + speaker + "]}",
                        "event " + P + "audio_route/events {\"devices\":[" + speaker + "]}",
                        "event " + P + "audio_route/events {\"devices\":[" + speaker + ",{\"name\":\"Buds\",\"bluetooth\":true}]}",
                        "reply " + P + "audio_route showPicker success null",
                        "output switcher shown",
                        "reply " + P + "audio_route showPicker error audio_route_not_foreground The output switcher requires a visible foreground activity null"),
                play(call("audio_route", "current", "null"),
                        "{\"audio_devices\": [{\"type\": \"speaker\", \"name\": \"Phone speaker\"}]}",
                        call("audio_route", "current", "null"), listen("audio_route", "null"),
                        "{\"audio_devices\": [{\"type\": \"speaker\", \"name\": \"Phone speaker\"}, {\"type\": \"bluetooth_a2dp\", \"name\": \"Buds\"}]}",
                        cancel("audio_route"),
                        "{\"audio_devices\": [{\"type\": \"speaker\", \"name\": \"Phone speaker\"}]}",
                        // The system output switcher shows while the app is in front, not once it is stopped.
                        call("audio_route", "showPicker", "null"), "{\"lifecycle\": \"stop\"}", call("audio_route", "showPicker", "null")));
    }

    @Test
    public void contrastStreamStartsWithTheCurrentValueAndStopsOnCancel() throws Exception {
        // Listening sends the current state first, with contrast 0 when no contrast line was
        // given; the 1 sent after cancel never reaches the stream.
        assertEquals(Arrays.asList(
                        "event " + P + "contrast/events {\"supported\":true,\"contrast\":0}",
                        "event " + P + "contrast/events {\"supported\":true,\"contrast\":0.5}"),
                play(listen("contrast", "null"), "{\"contrast\": 0.5}", cancel("contrast"), "{\"contrast\": 1}"));
    }

    @Test
    public void hapticsReachTheVibrator() throws Exception {
        // Only the 120 ms request reaches the vibrator, printed as one step of 120 ms. The 12.5
        // duration is refused as not an integer, and strength 0 replies success without a vibrate
        // line.
        assertEquals(Arrays.asList(
                        "reply " + P + "haptics vibrate success null",
                        "vibrate [Step{amplitude=-1.0, frequencyHz=0.0, duration=120}] 120ms",
                        "reply " + P + "haptics vibrate error invalid_argument durationMillis must be an integer from 1–1000 null",
                        "reply " + P + "haptics vibrate success null"),
                play(call("haptics", "vibrate", "{\"strength\": 60, \"durationMillis\": 120}"),
                        call("haptics", "vibrate", "{\"strength\": 60, \"durationMillis\": 12.5}"),
                        // Strength 0 is a silent success.
                        call("haptics", "vibrate", "{\"strength\": 0, \"durationMillis\": 50}")));
        // The vibrator shadow belongs to the test's application, so turning it off here also holds
        // for the following play.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class)).setHasVibrator(false);
        assertEquals(Arrays.asList("reply " + P + "haptics press error feedback_unavailable This device has no vibrator null"),
                play(call("haptics", "press", "{\"strength\": 50}")));
    }

    @Test
    public void reviewOpensTheStoreOnceItIsInstalled() throws Exception {
        String install = "{\"install\": \"com.android.vending\", \"versionCode\": 84000000}";
        // One script covers every step, so the asserts below read the output by position: 0
        // canRequest, 1 open, 2 request, 3 the second open, 4 the intent it started.
        List<String> out = play(call("review", "canRequest", "null"), call("review", "open", "null"), call("review", "request", "null"),
                install, call("review", "open", "null"));
        // canRequest answers true even though the store package is not installed yet.
        assertEquals("reply " + P + "review canRequest success true", out.get(0));
        // Without the store app its page does not resolve, and the review service is missing.
        assertEquals("reply " + P + "review open error review_unavailable No Activity found to handle Intent { act=android.intent.action.VIEW "
                + "dat=market://details/... pkg=com.android.vending } null", out.get(1));
        assertEquals("reply " + P + "review request error review_failed com.google.android.gms.common.api.ApiException: -1: Review Error(-1): The Play Store app is either "
                + "not installed or not the official version. (https://developer.android.com/reference/com/google/android/play/core/"
                + "review/model/ReviewErrorCode.html#ERROR_PLAY_STORE_NOT_FOUND) null", out.get(2));
        // After the install line the same open call resolves and succeeds.
        assertEquals("reply " + P + "review open success null", out.get(3));
        // The started intent is a VIEW of the store details page for the app's own package id.
        assertEquals("started android.intent.action.VIEW market://details?id=com.lordatix.ultrapod null {} []", out.get(4));
    }
}
