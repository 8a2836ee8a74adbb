/*
 * Plays scripted JSON lines through Start against the system channels MainActivity registers, and
 * compares what gets printed: "reply" lines for calls, "started" lines for launched intents and
 * "wrote" lines for files the script writes. Each play() builds a new Start with its own output
 * buffer, and keeps the returned activity so the assertions can read the platform state the
 * handlers changed, such as launcher component settings, window flags and the insets controller.
 * The state the handlers read is shaped beforehand through Robolectric: system brightness, the
 * audio stream's minimum, and whether started activities must resolve.
 */
package app.platform2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.lordatix.ultrapod.MainActivity;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The system calls through the channels MainActivity registers. */
@RunWith(RobolectricTestRunner.class)
public class SystemCallHandlerTest {
    /**
     * Shared prefix of every channel name; call() appends the channel's own name.
     */
    private static final String P = "com.lordatix.ultrapod/";
    private Activity activity;

    // Plays the lines; returns the printed lines, with error details (type and stack) cut off.
    private List<String> play(String... lines) throws Exception {
        // A buffer per play, so the returned lines belong to this play only.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        activity = new Start().printingTo(new PrintStream(bytes, true, "UTF-8")).play(Arrays.asList(lines));
        List<String> printed = new ArrayList<>();
        for (String line : bytes.toString("UTF-8").split("\n")) {
            // Routing lines are dropped, so the expected lists hold only replies, started intents
            // and written files.
            if (line.startsWith("route ")) continue;
            // Only error lines are cut, at the space before their details object: "... error code
            // message {"type":...}" keeps "... error code message", while an error whose details
            // are null still ends in " null".
            int details = line.indexOf(" {\"type\":");
            printed.add(line.contains(" error ") && details > 0 ? line.substring(0, details) : line);
        }
        return printed;
    }

    /**
     * A null args leaves the "args" key out entirely, which is how the tests make a call with no
     * arguments; select called this way reports "Unknown app icon: null".
     */
    private static String call(String channel, String method, String args) {
        return "{\"call\": \"" + P + channel + "\", \"method\": \"" + method + "\""
                + (args == null ? "" : ", \"args\": " + args) + "}";
    }

    @Test
    public void launcherIconIsReadAndSwitched() throws Exception {
        // The icon starts as Default and switches to Paper, and an unknown or missing name is
        // refused without changing the current icon.
        assertEquals(Arrays.asList(
                "reply " + P + "app_icon current success \"Default\"",
                "reply " + P + "app_icon select success \"Paper\"",
                "reply " + P + "app_icon current success \"Paper\"",
                "reply " + P + "app_icon select error invalid_arguments Unknown app icon: Neon null",
                "reply " + P + "app_icon select error invalid_arguments Unknown app icon: null null",
                // Back to Default: Default is now explicitly enabled and Paper disabled.
                "reply " + P + "app_icon select success \"Default\"",
                "reply " + P + "app_icon current success \"Default\""),
                play(call("app_icon", "current", null),
                        call("app_icon", "select", "\"Paper\""),
                        call("app_icon", "current", null),
                        call("app_icon", "select", "\"Neon\""),
                        call("app_icon", "select", null),
                        call("app_icon", "select", "\"Default\""),
                        call("app_icon", "current", null)));
        PackageManager pm = activity.getPackageManager();
        MainActivity main = (MainActivity) activity;
        // After switching back, Default is explicitly enabled rather than left at its default
        // setting, and Paper is disabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(main.launcherComponent("Default")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(main.launcherComponent("Paper")));
    }

    @Test
    public void displayBrightnessStatusBarAndScreenOn() throws Exception {
        // A setting of 51 on the 0 to 255 range reads back as 51 / 255 = 0.2.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        // A window brightness of 0.75 reads back as set, and 1.5 is out of range. A value of -1
        // clears the override, so the next read falls back to the system's 0.2. A non-boolean
        // argument to setStatusBarVisible or keepScreenOn answers notImplemented instead of an
        // error.
        assertEquals(Arrays.asList(
                "reply " + P + "display readBrightness success 0.2",
                "reply " + P + "display setBrightness success 0.75",
                "reply " + P + "display readBrightness success 0.75",
                "reply " + P + "display setBrightness error invalid_brightness Expected -1 or a brightness between 0 and 1 null",
                "reply " + P + "display setBrightness success -1.0",
                "reply " + P + "display readBrightness success 0.2",
                "reply " + P + "display setStatusBarVisible success null",
                "reply " + P + "display setStatusBarVisible notImplemented",
                "reply " + P + "display keepScreenOn success null",
                "reply " + P + "display keepScreenOn notImplemented",
                "reply " + P + "display isFoldableDevice success false"),
                play(call("display", "readBrightness", null),
                        call("display", "setBrightness", "0.75"),
                        call("display", "readBrightness", null),
                        call("display", "setBrightness", "1.5"),
                        call("display", "setBrightness", "-1"),
                        call("display", "readBrightness", null),
                        call("display", "setStatusBarVisible", "true"),
                        call("display", "setStatusBarVisible", "\"no\""),
                        call("display", "keepScreenOn", "true"),
                        call("display", "keepScreenOn", "1"),
                        call("display", "isFoldableDevice", null)));
        MainActivity main = (MainActivity) activity;
        // setStatusBarVisible true leaves the compat insets mode off and the bar requested
        // visible; only the first keepScreenOn call set the window flag.
        assertFalse(main.useCompatInsets);
        assertTrue(statusBarShown());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void statusBarIsHiddenAgainOnCallAndOnFocus() throws Exception {
        // hideStatusBar both turns the compat insets mode on and hides the bar.
        play(call("display", "setStatusBarVisible", "true"), call("display", "hideStatusBar", null));
        assertTrue(((MainActivity) activity).useCompatInsets);
        assertFalse(statusBarShown());
        // setStatusBarVisible false hides it as hideStatusBar does; with the insets mode off, focus shows it.
        play(call("display", "setStatusBarVisible", "true"), call("display", "setStatusBarVisible", "false"),
                call("display", "keepScreenOn", "false"));
        assertFalse(statusBarShown());
        // keepScreenOn false clears the flag that a true value sets.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ((MainActivity) activity).useCompatInsets = false;
        activity.onWindowFocusChanged(true);
        assertTrue(statusBarShown());
    }

    /**
     * Reads the status-bar bit of the types the window has asked to show, not what is actually
     * drawn.
     */
    private boolean statusBarShown() {
        return (activity.getWindow().getInsetsController().getRequestedVisibleTypes() & WindowInsets.Type.statusBars()) != 0;
    }

    @Test
    public void volumeAppInfoAndBattery() throws Exception {
        // With minimum 0 and maximum 15, level 0.5 gives rint(7.5) = 8, and a step of 1 moves the
        // volume to 9. The battery read fails until the script posts a sticky BATTERY_CHANGED
        // broadcast; after that, level 45 of scale 100 reads as 0.45, and status 2,
        // BatteryManager's charging status, reads as charging true.
        assertEquals(Arrays.asList(
                "reply " + P + "volume set success {\"current\":8,\"minimum\":0,\"maximum\":15}",
                "reply " + P + "volume read success {\"current\":8,\"minimum\":0,\"maximum\":15}",
                "reply " + P + "volume adjust success null",
                "reply " + P + "volume read success {\"current\":9,\"minimum\":0,\"maximum\":15}",
                "reply " + P + "app_info version success \"1.0.0\"",
                "reply " + P + "app_info metadata success {\"appVersion\":\"1.0.0\",\"buildNumber\":\"1\",\"deviceModel\":\"robolectric\",\"osVersion\":\"15\"}",
                "reply " + P + "battery read error battery_unavailable Battery level is unavailable null",
                "reply " + P + "battery read success {\"level\":0.45,\"charging\":true,\"lowPower\":false}"),
                play(call("volume", "set", "{\"level\": 0.5}"),
                        call("volume", "read", null),
                        call("volume", "adjust", "{\"step\": 1}"),
                        call("volume", "read", null),
                        call("app_info", "version", null),
                        call("app_info", "metadata", null),
                        call("battery", "read", null),
                        "{\"sticky\": {\"action\": \"android.intent.action.BATTERY_CHANGED\", \"extras\": {\"level\": 45, \"scale\": 100, \"status\": 2}}}",
                        call("battery", "read", null)));
    }

    @Test
    public void volumeLevelIsAFractionAboveTheMinimumAndBadInputIsRefused() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // A minimum of 1 makes the level a fraction of the 14 steps between 1 and 15 rather than
        // of the full range.
        shadowOf(audio).setStreamMinVolume(1);
        // A level out of range or missing, and any step other than -1 or 1, is refused. The final
        // read still shows 1 from the level-0 call, so the refused calls left the volume
        // unchanged.
        assertEquals(Arrays.asList(
                // 1 + rint(0.3 * 14) = 5; level 0 gives the minimum, not step 0.
                "reply " + P + "volume set success {\"current\":5,\"minimum\":1,\"maximum\":15}",
                "reply " + P + "volume set success {\"current\":1,\"minimum\":1,\"maximum\":15}",
                "reply " + P + "volume set error invalid_volume_level Volume level must be between 0 and 1 null",
                "reply " + P + "volume set error invalid_volume_level Volume level must be between 0 and 1 null",
                "reply " + P + "volume adjust error invalid_volume_step Volume step must be -1 or 1 null",
                "reply " + P + "volume adjust error invalid_volume_step Volume step must be -1 or 1 null",
                "reply " + P + "volume read success {\"current\":1,\"minimum\":1,\"maximum\":15}"),
                play(call("volume", "set", "{\"level\": 0.3}"),
                        call("volume", "set", "{\"level\": 0}"),
                        call("volume", "set", "{\"level\": 1.01}"),
                        call("volume", "set", "{}"),
                        call("volume", "adjust", "{\"step\": 2}"),
                        call("volume", "adjust", null),
                        call("volume", "read", null)));
    }

    @Test
    public void shareFileStartsASendWithAReadGrantOnTheProviderUri() throws Exception {
        // The URI that the chooser's SEND intent carries for the cached template; after the play
        // it is read back through the provider.
        String uri = "content://com.lordatix.ultrapod.template-share/template_share/mix.upodtheme";
        // The write line creates the file under the folder that ${cache} expands to. The success
        // reply is printed before the started line, and the chooser wraps a SEND intent whose
        // stream is the provider URI, with a read grant on both intents. A file placed straight in
        // the cache root is refused; its error line has no trailing " null", so it carried a
        // details object that play() cut off.
        assertEquals(Arrays.asList(
                "wrote template-share/mix.upodtheme",
                "reply " + P + "external file success null",
                "started android.intent.action.CHOOSER null null {\"android.intent.extra.INTENT\":{\"action\":\"android.intent.action.SEND\","
                        + "\"data\":null,\"type\":\"application/zip\",\"extras\":{\"android.intent.extra.STREAM\":\"" + uri + "\"},"
                        + "\"flags\":[\"GRANT_READ_URI_PERMISSION\"]}} [\"GRANT_READ_URI_PERMISSION\"]",
                "reply " + P + "external file error invalid_arguments Expected a regular exported template in the sharing cache"),
                play("{\"write\": \"template-share/mix.upodtheme\", \"text\": \"theme\"}",
                        call("external", "file", "\"${cache}/template-share/mix.upodtheme\""),
                        call("external", "file", "\"${cache}/mix.upodtheme\"")));
        // The provider serves the shared file under that URI.
        try (InputStream in = activity.getContentResolver().openInputStream(Uri.parse(uri))) {
            assertEquals("theme", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void shareRefusesPathsOutsideItsOwnFolder() throws Exception {
        // Only PNGs in music-guide-share pass as images, and only files in template-share pass as
        // templates. A folder whose name merely starts with template-share, or a path that climbs
        // out of template-share with "..", is refused like a wrong folder. A missing image
        // argument is refused with null details.
        assertEquals(Arrays.asList(
                "wrote music-guide-share/guide.png",
                "wrote template-share/guide.png",
                "wrote music-guide-share/mix.upodtheme",
                "wrote template-share-old/mix.upodtheme",
                "reply " + P + "external image success null",
                "reply " + P + "external image error invalid_arguments Expected a regular PNG export in the guide sharing cache",
                "reply " + P + "external file error invalid_arguments Expected a regular exported template in the sharing cache",
                "reply " + P + "external file error invalid_arguments Expected a regular exported template in the sharing cache",
                "reply " + P + "external file error invalid_arguments Expected a regular exported template in the sharing cache",
                "reply " + P + "external image error invalid_arguments Expected a PNG export path null"),
                onlyRepliesAndWrites(play("{\"write\": \"music-guide-share/guide.png\", \"text\": \"png\"}",
                        "{\"write\": \"template-share/guide.png\", \"text\": \"png\"}",
                        "{\"write\": \"music-guide-share/mix.upodtheme\", \"text\": \"theme\"}",
                        "{\"write\": \"template-share-old/mix.upodtheme\", \"text\": \"theme\"}",
                        call("external", "image", "\"${cache}/music-guide-share/guide.png\""),
                        call("external", "image", "\"${cache}/template-share/guide.png\""),
                        call("external", "file", "\"${cache}/music-guide-share/mix.upodtheme\""),
                        call("external", "file", "\"${cache}/template-share-old/mix.upodtheme\""),
                        call("external", "file", "\"${cache}/template-share/../template-share-old/mix.upodtheme\""),
                        call("external", "image", null))));
    }

    /**
     * Drops started lines, so the check covers replies and writes only.
     */
    private static List<String> onlyRepliesAndWrites(List<String> lines) {
        List<String> kept = new ArrayList<>();
        for (String line : lines) if (!line.startsWith("started ")) kept.add(line);
        return kept;
    }

    @Test
    public void openUrlEmailAndTextShare() throws Exception {
        // Each accepted call prints its reply before the started intent, which is shown as action,
        // data, type, extras and flags. openUrl accepts only HTTP or HTTPS and starts VIEW;
        // openEmail accepts only mailto and starts SENDTO. url shares any string as plain text
        // through a chooser without grant flags and refuses a non-string. An unknown method
        // answers notImplemented.
        assertEquals(Arrays.asList(
                "reply " + P + "external openUrl success null",
                "started android.intent.action.VIEW http://example.com/a null {} []",
                "reply " + P + "external openUrl error invalid_arguments Expected an HTTP or HTTPS URL. null",
                "reply " + P + "external openEmail success null",
                "started android.intent.action.SENDTO mailto:a@example.com null {} []",
                "reply " + P + "external openEmail error invalid_arguments Expected a mailto URL. null",
                "reply " + P + "external url success null",
                "started android.intent.action.CHOOSER null null {\"android.intent.extra.INTENT\":{\"action\":\"android.intent.action.SEND\","
                        + "\"data\":null,\"type\":\"text/plain\",\"extras\":{\"android.intent.extra.TEXT\":\"ftp://example.com/a\"},\"flags\":[]}} []",
                "reply " + P + "external url error invalid_arguments Expected a URL. null",
                "reply " + P + "external open notImplemented"),
                play(call("external", "openUrl", "\"http://example.com/a\""),
                        call("external", "openUrl", "\"javascript:alert(1)\""),
                        call("external", "openEmail", "\"mailto:a@example.com\""),
                        call("external", "openEmail", "\"https://example.com\""),
                        call("external", "url", "\"ftp://example.com/a\""),
                        call("external", "url", "1"),
                        call("external", "open", "\"x\"")));
    }

    @Test
    public void noActivityForALinkAnswersItsOwnError() throws Exception {
        // With activity checking on, starting an intent that no activity resolves throws instead
        // of being recorded, so each link call has to turn that failure into its own error code.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        List<String> printed = play(call("external", "openUrl", "\"https://example.com/a\""),
                call("external", "openEmail", "\"mailto:a@example.com\""));
        // Only the prefix up to the code is compared; the message after it is left open.
        assertTrue(printed.get(0), printed.get(0).startsWith("reply " + P + "external openUrl error url_unavailable "));
        assertTrue(printed.get(1), printed.get(1).startsWith("reply " + P + "external openEmail error email_unavailable "));
    }
}
