/*
 * Feeds scripted lines to the host player and checks the Bluetooth channel's printed replies and
 * events. Each script line either replaces the host's list of audio devices or calls or listens on
 * the channel. play returns the printed lines, and names reduces a reply or event to
 * name=category[profiles] text. In the first test the listen comes before startObserving, and
 * stopObserving comes before the last device change, so only one window of changes can print
 * events.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.Start;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothAudioTest {
    private static final String CHANNEL = "com.lordatix.ultrapod/bluetooth";

    /**
     * Reads the output as UTF-8 and trims it before splitting, so a trailing newline adds no
     * entry. Dropping index 0 puts the script's own replies and events first.
     */
    private static List<String> play(String... lines) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new Start().printingTo(new PrintStream(bytes, true, "UTF-8")).play(Arrays.asList(lines));
        List<String> out = new ArrayList<>(Arrays.asList(bytes.toString("UTF-8").trim().split("\n")));
        out.remove(0); // the route
        return out;
    }

    /**
     * Parsing starts at the first brace, which skips the reply or event prefix. A device with one
     * A2DP profile becomes name=speaker["A2DP"], and entries are separated by spaces.
     */
    private static String names(String line) throws Exception {
        JSONArray devices = new JSONObject(line.substring(line.indexOf('{'))).getJSONArray("connectedDevices");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < devices.length(); i++) {
            JSONObject d = devices.getJSONObject(i);
            text.append(d.getString("name")).append('=').append(d.getString("category")).append(d.getJSONArray("profiles")).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void snapshotListsBluetoothOutputsAndObservingSendsAddedOnes() throws Exception {
        List<String> out = play(
                "{\"audio_devices\": [{\"type\": \"speaker\", \"name\": \"Phone\"}, {\"type\": \"bluetooth_a2dp\", \"name\": \"JBL Flip 5\"}, {\"type\": \"bluetooth_sco\", \"name\": \"BMW 320i\"}]}",
                "{\"call\": \"" + CHANNEL + "\", \"method\": \"getSnapshot\"}",
                "{\"listen\": \"" + CHANNEL + "/events\"}",
                "{\"call\": \"" + CHANNEL + "\", \"method\": \"startObserving\"}",
                "{\"audio_devices\": [{\"type\": \"bluetooth_a2dp\", \"name\": \"JBL Flip 5\"}, {\"type\": \"bluetooth_sco\", \"name\": \"BMW 320i\"}, {\"type\": \"bluetooth_a2dp\", \"name\": \"Galaxy Watch\"}]}",
                "{\"call\": \"" + CHANNEL + "\", \"method\": \"stopObserving\"}",
                "{\"audio_devices\": [{\"type\": \"speaker\", \"name\": \"Phone\"}]}",
                "{\"call\": \"" + CHANNEL + "\", \"method\": \"getSnapshot\"}");
        assertTrue(out.get(0), out.get(0).startsWith("reply " + CHANNEL + " getSnapshot success {"));
        // The speaker-type entry is left out. The bluetooth_a2dp type yields the A2DP profile and
        // bluetooth_sco yields HFP.
        assertEquals("JBL Flip 5=speaker[\"A2DP\"] BMW 320i=car[\"HFP\"]", names(out.get(0)));
        JSONObject first = new JSONObject(out.get(0).substring(out.get(0).indexOf('{')));
        assertEquals("JBL Flip 5", first.getString("activeOutputName"));
        assertEquals(-1, first.getJSONArray("connectedDevices").getJSONObject(0).getInt("batteryLevel"));
        // The last event before stopObserving carries the device added while observing.
        String added = null;
        // Each event before the stopObserving reply overwrites the one before it, so the check
        // sees the list after the third device was added.
        for (String line : out) {
            if (line.startsWith("reply " + CHANNEL + " stopObserving")) break;
            if (line.startsWith("event " + CHANNEL + "/events ")) added = line;
        }
        assertEquals("JBL Flip 5=speaker[\"A2DP\"] BMW 320i=car[\"HFP\"] Galaxy Watch=wearable[\"A2DP\"]", names(added));
        // After stopObserving no event follows, and with no Bluetooth output the state is off.
        String last = out.get(out.size() - 1);
        // The stopObserving reply is second to last and the final snapshot is last, so the device
        // change between them printed no event.
        assertEquals("reply " + CHANNEL + " stopObserving success null", out.get(out.size() - 2));
        assertEquals("off", new JSONObject(last.substring(last.indexOf('{'))).getString("bluetoothState"));
    }

    @Test
    public void categoriesFollowTheKeywordOrder() {
        // Four calls share one first argument, so the name alone picks car, speaker, wearable or
        // headset. Reordering the keyword checks so that any result changes fails here.
        assertEquals("car", BluetoothAudioPlugin.classifyDevice(8, "Tesla Sound System"));
        assertEquals("speaker", BluetoothAudioPlugin.classifyDevice(8, "SONOS Move"));
        assertEquals("speaker", BluetoothAudioPlugin.classifyDevice(27, "LE Device"));
        assertEquals("wearable", BluetoothAudioPlugin.classifyDevice(8, "Mi Band 8"));
        assertEquals("headset", BluetoothAudioPlugin.classifyDevice(8, "WH-1000XM5"));
    }
}
