/*
 * Tests the service that follows other apps' media sessions and lyric notifications in two ways.
 * One is a scripted run through host.Start, whose printed replies and events are matched as text.
 * The other calls a Robolectric-built service directly and reads back its static lyric cache and
 * listener lists. Listener sets, lyric cache and connected flag are static fields, so every test
 * shares them and the @After method resets them. The script fixes the call order: status is asked
 * before the listener connects, and observing starts only after a session and an event listener
 * exist.
 */
package com.lordatix.ultrapod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.os.Process;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;

import kotlin.Pair;

import host.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ExternalMediaListenerServiceTest {
    /**
     * The method channel name; the event stream is the same name with "/events" appended.
     */
    private static final String CHANNEL = "com.lordatix.ultrapod/media_sessions";

    @After
    public void forgetListeners() {
        // The service's sets are process-wide; each test starts as a fresh process would.
        ExternalMediaListenerService.packageListeners.clear();
        ExternalMediaListenerService.callbacks.clear();
        ExternalMediaListenerService.lyricCache.clear();
        ExternalMediaListenerService.connected.set(false);
    }

    @Test
    public void sessionsLyricsCommandsAndArtworkThroughTheChannels() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The lines run in order. getStatus comes before "connect", so its reply reports
        // permissionMissing. startObserving comes after the session is posted, so its reply is
        // ready and lists that session.
        new Start().printingTo(new PrintStream(bytes, true, "UTF-8")).play(Arrays.asList(
                "{\"call\": \"" + CHANNEL + "\", \"method\": \"getStatus\"}",
                "{\"listener\": \"connect\"}",
                "{\"session\": {\"package\": \"com.netease.cloudmusic\", \"title\": \"Blue Hour\", \"artist\": \"Lin\", \"durationMs\": 215000, \"state\": \"playing\", \"actions\": [\"play\", \"pause\", \"skipToNext\"], \"art\": {\"width\": 96, \"height\": 64}}}",
                "{\"listen\": \"" + CHANNEL + "/events\"}",
                "{\"call\": \"" + CHANNEL + "\", \"method\": \"startObserving\"}",
                "{\"listener\": {\"post\": {\"package\": \"com.netease.cloudmusic\", \"id\": 7, \"ticker\": \"the night is young\", \"isLyric\": true}}}",
                "{\"listener\": {\"post\": {\"package\": \"com.netease.cloudmusic\", \"id\": 7, \"ticker\": \"Now Playing\", \"isLyric\": true}}}",
                "{\"call\": \"" + CHANNEL + "\", \"method\": \"sendCommand\", \"args\": {\"command\": \"play\"}}",
                "{\"call\": \"" + CHANNEL + "\", \"method\": \"stopObserving\"}"));
        // The whole transcript; each assertion passes it as the message, so a failure shows the
        // full run.
        String out = bytes.toString("UTF-8");
        assertTrue(out, out.contains("reply " + CHANNEL + " getStatus success {\"availability\":\"permissionMissing\""));
        // The session id starts with the package and '#'; the rest of the id is not pinned down.
        assertTrue(out, out.contains("reply " + CHANNEL + " startObserving success {\"availability\":\"ready\",\"sessions\":[{\"sessionId\":\"com.netease.cloudmusic#"));
        assertTrue(out, out.contains("\"title\":\"Blue Hour\",\"artist\":\"Lin\""));
        assertTrue(out, out.contains("\"playback\":{\"state\":\"playing\""));
        assertTrue(out, out.contains("\"supportedCommands\":[\"play\",\"pause\",\"skipToNext\"]"));
        // The bitmap artwork becomes a cache file that the next status names.
        Matcher art = Pattern.compile("\"artworkUri\":\"file://([^\"]+art_[0-9a-f]{16}\\.png)\"").matcher(out);
        assertTrue(out, art.find());
        // A non-empty file shows the 96x64 bitmap was written to disk, not only named in the
        // status.
        assertTrue(new File(art.group(1)).length() > 0);
        // After the lyric line the status carries it; after the status word it no longer does.
        List<String> lyrics = new ArrayList<>();
        // The search starts at the first "posted " line, so statuses printed before any lyric are
        // not counted; the two posts must then give the lyric and then null.
        Matcher lyric = Pattern.compile("\"singleLyricText\":(null|\"[^\"]*\")").matcher(out.substring(out.indexOf("posted ")));
        while (lyric.find()) lyrics.add(lyric.group(1));
        assertEquals(Arrays.asList("\"the night is young\"", "null"), lyrics);
        // The session receives the command as a "session PACKAGE play" line printed just before
        // the channel reply.
        assertTrue(out, out.contains("session com.netease.cloudmusic play\nreply " + CHANNEL + " sendCommand success null"));
    }

    /**
     * Builds a notification on channel "m" with the given ticker, an optional "lyric" extra, an
     * optional "is_lyric" flag, and category "transport" when media is true. It wraps the
     * notification for pkg with id 1 and this process's uid, then hands it to the service. The
     * wrapper is returned so a test can remove the same notification later.
     */
    private static StatusBarNotification post(ExternalMediaListenerService service, String pkg, CharSequence ticker, String lyricExtra, boolean lyricFlag, boolean media) {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "m").setTicker(ticker).build();
        if (lyricExtra != null) notification.extras.putCharSequence("lyric", lyricExtra);
        if (lyricFlag) notification.extras.putBoolean("is_lyric", true);
        if (media) notification.category = "transport";
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0, notification,
                UserHandle.getUserHandleForUid(Process.myUid()), null, 0L);
        service.onNotificationPosted(sbn);
        return sbn;
    }

    /**
     * The cache maps a lower-cased package to a Pair whose first element is the kept line; a
     * missing entry reads as null.
     */
    private static Object lyric(String key) {
        Pair entry = (Pair) ExternalMediaListenerService.lyricCache.get(key);
        return entry == null ? null : entry.getFirst();
    }

    @Test
    public void lyricLinesAreKeptPerPackageAndOtherTextIsNot() {
        // The service is created but never bound, so only the callbacks called directly below run.
        ExternalMediaListenerService service = Robolectric.buildService(ExternalMediaListenerService.class).create().get();
        List<String> heard = new ArrayList<>();
        // Records every package name the service reports to its package listeners, in order.
        ExternalMediaListenerService.packageListeners.add((app.functions.UnaryFunction) p -> heard.add((String) p));
        // Line breaks and runs of spaces collapse; the key is the lower-cased package.
        post(service, "Com.Player", " la  la\r\nla ", null, true, false);
        // " la  la\r\nla " is trimmed, the CRLF and the double space each become one space, giving
        // "la la la".
        assertEquals("la la la", lyric("com.player"));
        // A status word, whatever its case and spacing, is no lyric: a lyric notification drops the kept line...
        post(service, "Com.Player", " Now\r\nPlaying ", null, true, false);
        assertNull(lyric("com.player"));
        // ...while a media notification with no usable text keeps it.
        post(service, "Com.Player", "first line", null, true, false);
        // "paused" is not taken as a lyric, and the post has no lyric flag, so the kept "first
        // line" stays.
        post(service, "Com.Player", "paused", null, false, true);
        assertEquals("first line", lyric("com.player"));
        // The ticker wins over the lyric extra, which is read only without a ticker; over 180 characters is no lyric.
        post(service, "b.app", "ticker line", "extra line", true, false);
        assertEquals("ticker line", lyric("b.app"));
        post(service, "c.app", null, "extra line", true, false);
        assertEquals("extra line", lyric("c.app"));
        // 181 characters is one past the limit, so the line is rejected and the earlier "extra
        // line" for c.app is dropped as well.
        char[] longLine = new char[181];
        Arrays.fill(longLine, 'x');
        post(service, "c.app", new String(longLine), null, true, false);
        assertNull(lyric("c.app"));
        // A notification that is neither media nor lyric is ignored and tells nobody.
        int before = heard.size();
        post(service, "d.app", "plain text", null, false, false);
        assertNull(lyric("d.app"));
        assertEquals(before, heard.size());
        // Removing the package's notification drops its line; listeners hear the package as posted.
        service.onNotificationRemoved(post(service, "Com.Player", "again", null, true, false));
        assertNull(lyric("com.player"));
        // Listeners get the package as posted, "Com.Player", while the cache key is lower-cased.
        assertEquals("Com.Player", heard.get(heard.size() - 1));
        // A disconnect forgets every line and tells the connection listeners.
        List<Object> states = new ArrayList<>();
        // The connection callbacks receive the state as a Boolean: true on connect, false on
        // disconnect.
        ExternalMediaListenerService.callbacks.add((app.functions.UnaryFunction) s -> states.add(s));
        service.onListenerConnected();
        // A line is cached while connected, so the disconnect has something to clear.
        post(service, "b.app", "kept", null, true, false);
        service.onListenerDisconnected();
        assertTrue(ExternalMediaListenerService.lyricCache.isEmpty());
        assertFalse(ExternalMediaListenerService.connected.get());
        assertEquals(Arrays.asList(true, false), states);
    }
}
