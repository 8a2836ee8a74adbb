/*
 * Tests the device-music channel and its events channel by replaying scripted lines through Start,
 * keeping the returned activity so the plugin and the cache directory can be reached. library
 * grants audio access and inserts tracks and a playlist whose IDs follow insert order, and the
 * assertions check which of them a snapshot keeps. Further checks cover staging file copies in the
 * cache and removing copies left by an earlier process. They also cover the rule that each query
 * is answered exactly once, whether it completes, is cancelled or is cut short by destroy.
 */
package app.platform2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lordatix.ultrapod.MainActivity;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The device music library through MainActivity's channels com.lordatix.ultrapod/music(/events). */
@RunWith(RobolectricTestRunner.class)
public class MusicMetadataPluginTest {
    static final String MUSIC = "com.lordatix.ultrapod/music";
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Not final, because queriesAreAnsweredOnce replaces it with a Start built while the wait
     * property is set.
     */
    private Start start = new Start().printingTo(new PrintStream(out, true));
    private Activity activity;
    private int seen;

    // Plays the lines and answers what they printed, less the lines of inserts and writes.
    private List<String> play(String... lines) throws Exception {
        activity = start.play(Arrays.asList(lines));
        String[] all = out.toString("UTF-8").split("\n");
        List<String> printed = new ArrayList<>();
        // Both reply and event lines count; lines printed for inserts and writes are skipped, and
        // seen keeps earlier output out of later results.
        for (int i = seen; i < all.length; i++) if (all[i].startsWith("reply") || all[i].startsWith("event")) printed.add(all[i]);
        seen = all.length;
        return printed;
    }

    static String call(String method, String args) {
        return "{\"call\": \"" + MUSIC + "\", \"method\": \"" + method + "\", \"args\": " + args + "}";
    }

    static String audio(String values) {
        return "{\"insert\": \"content://media/external/audio/media\", \"values\": {" + values + "}}";
    }

    private void library() throws Exception {
        // Audio rows get IDs 1 to 4 in insert order (Intro, Outro, Chime, Memo); the playlist Road
        // is 5 and lists tracks 2, 4 and 1 in play order.
        play("{\"grant\": \"android.permission.READ_MEDIA_AUDIO\"}",
                "{\"write\": \"Music/Night/intro.mp3\", \"text\": \"ID3 intro bytes\"}",
                audio("\"title\": \"Intro\", \"album\": \"Night\", \"album_id\": 10, \"duration\": 185000, \"is_music\": 1, \"_data\": \"${cache}/Music/Night/intro.mp3\""),
                "{\"write\": \"Music/Night/outro.mp3\", \"text\": \"ID3 outro bytes\"}",
                audio("\"title\": \"Outro\", \"album\": \"Night\", \"album_id\": 10, \"duration\": 201000, \"is_music\": 1, \"_data\": \"${cache}/Music/Night/outro.mp3\""),
                audio("\"title\": \"Chime\", \"is_ringtone\": 1, \"relative_path\": \"Ringtones/\""),
                audio("\"title\": \"Memo\", \"is_music\": 1, \"relative_path\": \"Music/Recordings/\""),
                "{\"insert\": \"content://media/external/audio/playlists\", \"values\": {\"name\": \"Road\"}}",
                "{\"insert\": \"content://media/external/audio/playlists/5/members\", \"values\": {\"audio_id\": 2, \"play_order\": 1}}",
                "{\"insert\": \"content://media/external/audio/playlists/5/members\", \"values\": {\"audio_id\": 4, \"play_order\": 2}}",
                "{\"insert\": \"content://media/external/audio/playlists/5/members\", \"values\": {\"audio_id\": 1, \"play_order\": 3}}");
    }

    @Test
    public void snapshotStagingAndChangeStream() throws Exception {
        // Before the grant, the snapshot is refused as permission_denied.
        assertEquals(Arrays.asList("reply " + MUSIC + " snapshot error permission_denied Device music access is not authorized null"),
                play(call("snapshot", "{\"queryId\": \"q0\"}")));
        library();
        // stageMetadata names track 1 through the external_primary volume; inserting Encore after
        // listening on the events channel makes that channel emit.
        List<String> r = play(call("snapshot", "{\"queryId\": \"q1\"}"),
                call("stageMetadata", "{\"uri\": \"content://media/external_primary/audio/media/1\", \"queryId\": \"m1\"}"),
                "{\"listen\": \"" + MUSIC + "/events\"}", audio("\"title\": \"Encore\", \"is_music\": 1"));
        String snapshot = r.get(0);
        // Track and album IDs carry the volume name as a prefix, e.g. external_primary:1 and
        // external_primary:10.
        assertTrue(snapshot, snapshot.startsWith("reply " + MUSIC + " snapshot success {\"tracks\":[{\"id\":\"external_primary:1\","));
        assertTrue(snapshot, snapshot.contains("\"title\":\"Intro\",\"filename\":null,\"artist\":null,\"album\":\"Night\""));
        assertTrue(snapshot, snapshot.contains("\"albumId\":\"external_primary:10\",\"durationMs\":185000"));
        assertTrue(snapshot, snapshot.contains("{\"id\":\"external_primary:2\","));
        assertTrue(snapshot, snapshot.contains("\"title\":\"Outro\""));
        // The ringtone Chime and Memo, track 4 under Music/Recordings/, stay out of the snapshot.
        assertFalse(snapshot, snapshot.contains("Chime") || snapshot.contains("Memo") || snapshot.contains("external_primary:4"));
        // The playlist keeps its play order but drops track 4, which isn't in the snapshot,
        // leaving 2 then 1.
        assertTrue(snapshot, snapshot.endsWith("\"playlists\":[{\"id\":\"mediastore:external_primary:5\",\"volumeName\":\"external_primary\",\"name\":\"Road\",\"trackIds\":[\"external_primary:2\",\"external_primary:1\"]}]}"));
        // Pulls the path out of the quoted success reply.
        String path = r.get(1).replaceFirst("^reply " + MUSIC + " stageMetadata success \"(.*)\"$", "$1");
        assertEquals("ID3 intro bytes", new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
        assertTrue(path, path.startsWith(activity.getCacheDir().getPath()));
        // The events channel sends two null events after the listen and the insert.
        assertEquals(Arrays.asList("event " + MUSIC + "/events null", "event " + MUSIC + "/events null"), r.subList(2, r.size()));
    }

    // Both staged copies stay while a copy an earlier process left goes; a query id in use is
    // refused; a cancelled query is answered "cancelled" once, and a query that was answered is not
    // answered again by onDestroy, while one still running then is answered "disposed" once.
    @Test
    public void queriesAreAnsweredOnce() throws Exception {
        // Lines wait at most a second for replies held back on purpose below.
        System.setProperty("wait", "1000");
        try {
            // The property is set only while the Start is built and is cleared in finally, because
            // system properties are shared by the whole JVM.
            start = new Start().printingTo(new PrintStream(out, true));
        } finally {
            System.clearProperty("wait");
        }
        library();
        // A new process: the cleaner's pass runs again.
        Field cleaned = cache.CacheCleaner.class.getDeclaredField("cleaned");
        cleaned.setAccessible(true);
        // cleaned is static, so null stands in for the instance; false makes the next staging run
        // the cleaner's pass again.
        cleaned.setBoolean(null, false);
        File stale = new File(activity.getCacheDir(), "music-metadata-earlier-1.audio");
        assertTrue(stale.createNewFile());
        String first = play(call("stageMetadata", "{\"uri\": \"content://media/external/audio/media/1\", \"queryId\": \"m1\"}"))
                .get(0).replaceFirst("^.* success \"(.*)\"$", "$1");
        // The second staging must leave the first copy in place.
        String second = play(call("stageMetadata", "{\"uri\": \"content://media/external/audio/media/2\", \"queryId\": \"m2\"}"))
                .get(0).replaceFirst("^.* success \"(.*)\"$", "$1");
        assertEquals("ID3 intro bytes", new String(Files.readAllBytes(new File(first).toPath()), "UTF-8"));
        assertEquals("ID3 outro bytes", new String(Files.readAllBytes(new File(second).toPath()), "UTF-8"));
        assertFalse(stale.exists());

        MusicMetadataPlugin music = (MusicMetadataPlugin) ((MainActivity) activity).musicPermissionHolder.getValue();
        CountDownLatch hold = new CountDownLatch(1);
        // The latch parks the plugin's executor, so the snapshots below queue behind it.
        music.executor.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // The duplicate q1 is refused at once and the cancel is answered at once, while q1 and q2
        // wait in the queue.
        List<String> r = play(call("snapshot", "{\"queryId\": \"q1\"}"), call("snapshot", "{\"queryId\": \"q1\"}"),
                call("cancelQuery", "{\"queryId\": \"q1\"}"), call("snapshot", "{\"queryId\": \"q2\"}"));
        assertEquals(Arrays.asList("reply " + MUSIC + " snapshot error invalid_query_id Music query ID must be nonempty and unique null",
                "reply " + MUSIC + " cancelQuery success null"), r);
        hold.countDown();
        // Replies to the released queries arrive together with this call's reply; their order
        // isn't fixed, so each is found with anyMatch.
        r = play(call("authorized", "null"));
        // Exactly three replies: q1 cancelled, q2's snapshot, and authorized true.
        assertEquals(r.toString(), 3, r.size());
        assertTrue(r.toString(), r.stream().anyMatch(line -> line.startsWith("reply " + MUSIC + " snapshot error cancelled ")));
        assertTrue(r.toString(), r.stream().anyMatch(line -> line.startsWith("reply " + MUSIC + " snapshot success {\"tracks\"")));
        assertTrue(r.toString(), r.contains("reply " + MUSIC + " authorized success true"));

        CountDownLatch hold2 = new CountDownLatch(1);
        music.executor.execute(() -> {
            try {
                hold2.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // q3 is still queued behind hold2 when destroy is played.
        r = play(call("snapshot", "{\"queryId\": \"q3\"}"), "{\"lifecycle\": \"destroy\"}");
        hold2.countDown();
        // Waits up to five seconds for the executor to end after the parked task is released.
        music.executor.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS);
        // An empty play collects anything printed meanwhile; across both plays q3 gets exactly one
        // reply, disposed.
        r.addAll(play());
        assertEquals(Arrays.asList("reply " + MUSIC + " snapshot error disposed Music query was interrupted null"), r);
    }
}
