/*
 * Checks how audio_service's handler channel answers calls made as if from Dart. Each test starts
 * the app through Start with its output discarded. call then sends a method on the channel through
 * the engine's DartExecutor, idles the main looper and joins the replies into one string. Tests
 * that need a running service build AudioService with Robolectric before calling and then inspect
 * its fields. AudioService.O is cleared before and after each test.
 */
package plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.ryanheise.audioservice.AudioService;

import host.Start;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** PluginHandler kind 17: the rules of audio_service's handler channel. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceHandlerTest {
    private DartExecutor dart;
    /**
     * Filled by the result callback of the current call only.
     */
    private final List<String> replies = new ArrayList<>();

    @Before
    public void start() throws Exception {
        AudioService.O = null;
        FlutterActivity activity = (FlutterActivity) new Start().printingTo(new PrintStream(OutputStream.nullOutputStream())).play(Collections.emptyList());
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    @After
    public void noServiceLeft() {
        AudioService.O = null;
    }

    private String call(String method, Object args) {
        replies.clear();
        dart.invokeFromDart("com.example.audio_service.handler.methods", method, args, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                replies.add("success " + result);
            }

            @Override
            public void error(String code, String message, Object details) {
                replies.add("error " + code + " " + message);
            }

            @Override
            public void notImplemented() {
                replies.add("notImplemented");
            }
        });
        // Replies posted to the main looper arrive during the idle; a handler that never answers
        // gives "no reply".
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return replies.isEmpty() ? "no reply" : String.join(", ", replies);
    }

    /**
     * A control as the channel carries it, with a label naming its action.
     */
    private static Map<String, Object> control(int action) {
        Map<String, Object> control = new HashMap<>();
        control.put("androidIcon", "drawable/icon");
        control.put("label", "action " + action);
        control.put("action", action);
        return control;
    }

    @Test
    public void withoutTheServiceEachMethodFailsItsOwnWay() {
        assertEquals("error audio_service_unavailable Audio service is not running", call("prepareForPlayback", new HashMap<>()));
        // Releasing and stopping succeed even without a service.
        assertEquals("success null", call("releasePlaybackPreparation", new HashMap<>()));
        assertEquals("success null", call("stopService", new HashMap<>()));
        // The failure's message becomes the error code.
        String setState = call("setState", Collections.singletonMap("state", state(0, List.of(), List.of(), null)));
        assertTrue(setState, setState.startsWith("error Cannot invoke") && setState.endsWith("is null null"));
        // An unknown method gets no reply at all, not notImplemented.
        assertEquals("no reply", call("noSuchMethod", new HashMap<>()));
    }

    @Test
    public void preparationsAreCountedAndTheLastReleaseLetsTheWakeLockGo() {
        // Created before the calls, unlike in the first test, so prepareForPlayback succeeds here.
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        assertEquals("success null", call("prepareForPlayback", new HashMap<>()));
        assertEquals("success null", call("prepareForPlayback", new HashMap<>()));
        assertTrue(service.z.G());
        assertTrue(service.y.isHeld());
        // Two preparations need two releases before service.y stops being held, and a third
        // release has nothing left and errors.
        assertEquals("success null", call("releasePlaybackPreparation", new HashMap<>()));
        assertTrue(service.y.isHeld());
        assertEquals("success null", call("releasePlaybackPreparation", new HashMap<>()));
        assertFalse(service.y.isHeld());
        assertEquals("error No playback preparation to release null", call("releasePlaybackPreparation", new HashMap<>()));
    }

    /**
     * A state map with the boxed types the channel passes: Integer, Long, Double and Boolean.
     */
    private static Map<String, Object> state(int processingState, List<?> controls, List<Integer> systemActions, List<Integer> compact) {
        Map<String, Object> state = new HashMap<>();
        state.put("processingState", processingState);
        state.put("playing", false);
        state.put("controls", controls);
        state.put("androidCompactActionIndices", compact);
        state.put("systemActions", systemActions);
        state.put("updatePosition", 1500);
        state.put("bufferedPosition", 3000L);
        state.put("speed", 1.5);
        state.put("updateTime", 10_000L);
        state.put("repeatMode", 1);
        state.put("shuffleMode", 0);
        state.put("queueIndex", 2);
        state.put("captioningEnabled", false);
        return state;
    }

    @Test
    public void setStateMapsActionsToBitsAndKeepsThreeCompactIndices() {
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        // Actions 0, 3 and 33 come from controls and 31 and 40 from system actions; five compact
        // indices are offered.
        Map<String, Object> state = state(2, Arrays.asList(control(0), control(3), control(33)), Arrays.asList(31, 40), Arrays.asList(0, 1, 2, 0, 1));
        assertEquals("success null", call("setState", Collections.singletonMap("state", state)));
        // Each action number sets its own bit in a long, so 33 and 40 need bits past the int
        // range.
        assertEquals((1L << 0) | (1L << 3) | (1L << 33) | (1L << 31) | (1L << 40), service.actionBits);
        assertEquals(1L << 33, ((audio.ControlAction) service.controls.get(2)).actionCode);
        // Only the first three compact indices are kept.
        assertArrayEquals(new int[] {0, 1, 2}, service.compactActionIndices);
        // processingState 2 is the third constant, 3 after unboxing; updateTime is moved by the clock offset.
        assertEquals(3, service.processingState);
        assertEquals(10_000L - audio.PluginState.clockOffset, service.updateTime);
        assertEquals(1500L, service.position);
        // queueIndex is kept as a boxed Long.
        assertEquals(Long.valueOf(2), service.queueIndex);
    }
}
