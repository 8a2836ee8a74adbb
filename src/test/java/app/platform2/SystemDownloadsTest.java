/*
 * Runs download transfers through the system_downloads channel. A script serves files from a
 * loopback server with "serve" and sets the network type, then prepares, starts, pauses, resumes,
 * queries and removes transfers by id. All plays of a test print into one buffer. queries() picks
 * each query reply whose value is a JSON object in string form and parses it, and assertRecord
 * checks the record's state, processed and total fields. The coordinator is reset before each test
 * and the server is stopped after it, so no transfer carries over into the next test.
 */
package app.platform2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.Start;
import host.SystemHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** System downloads through MainActivity's channel, the loopback server and the job scheduler. */
@RunWith(RobolectricTestRunner.class)
public class SystemDownloadsTest {
    private static final String CHANNEL = "com.example.ultrapod/system_downloads";
    /**
     * Collects the output of every play in a test, so queries() and the reply lists count from the
     * start of the test.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    @Before
    public void freshCoordinator() {
        // The coordinator is a process singleton; each test has a new application.
        ReflectionHelpers.setField(DownloadCoordinator.Companion, "instance", null);
    }

    /**
     * Runs even when the test fails, so the loopback server never outlives its test.
     */
    @After
    public void stopServer() {
        SystemHost.stopServer();
    }

    @Test
    public void downloadsPausesResumesAndRemovesThroughTheChannel() throws Exception {
        // The server stalls /b.bin after its first 8 bytes. That is why b is caught mid-transfer
        // with 8 of 20 processed, stays at 8 while paused, and reaches 20 only after resume; a's
        // body, "first file body", is 15 bytes.
        play("{\"serve\": {\"/a.bin\": \"first file body\", \"/b.bin\": {\"text\": \"0123456789abcdefghij\", \"stall\": 8}}}",
                "{\"network\": \"wifi\"}",
                call("prepare", "{\"id\": \"a\", \"url\": \"${server}/a.bin\", \"path\": \"${files}/d/a.bin\"}"),
                call("start", "{\"id\": \"a\"}"),
                call("query", "{\"id\": \"a\"}"),
                call("prepare", "{\"id\": \"b\", \"url\": \"${server}/b.bin\", \"path\": \"${files}/d/b.bin\"}"),
                call("start", "{\"id\": \"b\"}"),
                call("query", "{\"id\": \"b\"}"),
                call("pause", "{\"id\": \"b\"}"),
                call("query", "{\"id\": \"b\"}"),
                call("resume", "{\"id\": \"b\"}"),
                call("query", "{\"id\": \"b\"}"),
                call("remove", "{\"id\": \"a\"}"),
                call("query", "{}"));
        // The final no-id query is not among these records; it is read from the last printed line
        // instead.
        List<JSONObject> queries = queries();
        assertRecord(queries.get(0), 64, 15, 15);
        assertRecord(queries.get(1), 16, 8, 20);
        assertRecord(queries.get(2), 48, 8, 20);
        assertRecord(queries.get(3), 64, 20, 20);
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        assertEquals("0123456789abcdefghij", read(new File(files, "d/b.bin")));
        // Removing a also deleted its downloaded file, while b's finished file stays.
        assertFalse(new File(files, "d/a.bin").exists());
        String all = reply(lines().get(lines().size() - 1));
        assertFalse(all.contains("\"id\":\"a\""));
        assertTrue(all.contains("\"id\":\"b\""));
    }

    @Test
    public void wifiOnlyTransferWaitsForWifiAndA404EndsInError() throws Exception {
        // Under cellular the wifi-only transfer waits with nothing processed and a total of -1, as
        // no response has been read yet. The 404 ends m with the HTTP status in its error. Once
        // the network is wifi, w completes with all 9 bytes of "wifi body".
        play("{\"serve\": {\"/a.bin\": \"wifi body\"}}",
                "{\"network\": \"cellular\"}",
                call("prepare", "{\"id\": \"w\", \"url\": \"${server}/a.bin\", \"path\": \"${files}/w.bin\", \"wifiOnly\": true}"),
                call("start", "{\"id\": \"w\"}"),
                call("query", "{\"id\": \"w\"}"),
                call("prepare", "{\"id\": \"m\", \"url\": \"${server}/missing\", \"path\": \"${files}/m.bin\"}"),
                call("start", "{\"id\": \"m\"}"),
                call("query", "{\"id\": \"m\"}"),
                "{\"network\": \"wifi\"}",
                call("query", "{\"id\": \"w\"}"));
        List<JSONObject> queries = queries();
        assertRecord(queries.get(0), 16, 0, -1);
        assertRecord(queries.get(1), 48, 0, -1);
        assertEquals("IOException: Transfer failed with HTTP 404", queries.get(1).getString("error"));
        assertRecord(queries.get(2), 64, 9, 9);
        assertEquals("wifi body", read(new File(RuntimeEnvironment.getApplication().getFilesDir(), "w.bin")));
    }

    @Test
    public void aJobTheSystemStopsLeavesItsTransferInterrupted() throws Exception {
        // Switching to cellular while the wifi-only transfer is stalled at 4 of 10 bytes stops its
        // job, and the transfer records an error with 4 processed. After resume and a return to
        // wifi, it finishes at 10 of 10, and the wifi slot's job is no longer running.
        play("{\"serve\": {\"/b.bin\": {\"text\": \"0123456789\", \"stall\": 4}}}",
                "{\"network\": \"wifi\"}",
                call("prepare", "{\"id\": \"b\", \"url\": \"${server}/b.bin\", \"path\": \"${files}/b.bin\", \"wifiOnly\": true}"),
                call("start", "{\"id\": \"b\"}"),
                "{\"network\": \"cellular\"}",
                call("query", "{\"id\": \"b\"}"),
                call("resume", "{\"id\": \"b\"}"),
                "{\"network\": \"wifi\"}",
                call("query", "{\"id\": \"b\"}"));
        List<JSONObject> queries = queries();
        assertRecord(queries.get(0), 48, 4, 10);
        assertTrue(queries.get(0).getString("error").startsWith("Android stopped transfer"));
        assertRecord(queries.get(1), 64, 10, 10);
        assertFalse(SystemHost.jobRunning(DownloadCoordinator.SLOT_WIFI));
    }

    @Test
    public void commandsOutOfTurnAnswerDownloadUnavailable() throws Exception {
        // Each out-of-turn or invalid command answers download_unavailable with the exception's
        // message instead of ending the play.
        play("{\"serve\": {\"/a.bin\": \"body\"}}",
                "{\"network\": \"wifi\"}",
                call("prepare", "{\"id\": \"a\", \"url\": \"${server}/a.bin\", \"path\": \"${files}/a.bin\"}"),
                call("prepare", "{\"id\": \"b\", \"url\": \"${server}/a.bin\", \"path\": \"${files}/a.bin\"}"),
                call("resume", "{\"id\": \"a\"}"),
                call("pause", "{\"id\": \"a\"}"),
                call("prepare", "{\"url\": \"file:///etc/passwd\", \"path\": \"${files}/c.bin\"}"),
                call("start", "{\"id\": \"a\"}"),
                call("start", "{\"id\": \"a\"}"),
                call("query", "{\"id\": \"nobody\"}"),
                call("remove", "{\"id\": \"nobody\"}"));
        // Only reply lines are kept, so index i is the reply to the (i+1)-th channel call.
        List<String> replies = new ArrayList<>();
        for (String line : lines()) if (line.startsWith("reply ")) replies.add(line);
        // The path is unique in the table, so a second transfer to one file is refused.
        assertTrue(replies.get(1), replies.get(1).contains(" prepare error download_unavailable SQLiteConstraintException"));
        assertTrue(replies.get(2), replies.get(2).contains(" resume error download_unavailable IllegalStateException: Transfer cannot resume from 0"));
        assertTrue(replies.get(3), replies.get(3).contains(" pause error download_unavailable IllegalStateException: Transfer cannot pause from 0"));
        // A prepare with no id and a file URL is refused with IllegalArgumentException.
        assertTrue(replies.get(4), replies.get(4).contains(" prepare error download_unavailable IllegalArgumentException"));
        assertTrue(replies.get(5), replies.get(5).endsWith(" start success null"));
        // A second start of the same transfer is refused, and its message names the state the
        // first start left it in.
        assertTrue(replies.get(6), replies.get(6).contains(" start error download_unavailable IllegalStateException: Transfer cannot start from 64"));
        // An unknown id answers query with success and null, but remove with an error.
        assertTrue(replies.get(7), replies.get(7).endsWith(" query success null"));
        assertTrue(replies.get(8), replies.get(8).contains(" remove error download_unavailable IllegalArgumentException: No transfer nobody"));
    }

    private static String call(String method, String args) {
        return "{\"call\": \"" + CHANNEL + "\", \"method\": \"" + method + "\", \"args\": " + args + "}";
    }

    /**
     * Each play uses a new Start but writes to the same buffer, so earlier lines are kept.
     */
    private void play(String... lines) throws Exception {
        new Start().printingTo(new PrintStream(output, true, "UTF-8")).play(Arrays.asList(lines));
    }

    private List<String> lines() {
        return Arrays.asList(new String(output.toByteArray(), StandardCharsets.UTF_8).split("\n"));
    }

    private List<JSONObject> queries() throws Exception {
        List<JSONObject> records = new ArrayList<>();
        for (String line : lines()) {
            if (line.startsWith("reply " + CHANNEL + " query success \"{")) records.add(new JSONObject(reply(line)));
        }
        return records;
    }

    // The reply's value: the JSON text the plugin answers.
    private static String reply(String line) throws Exception {
        // Skips past " success ", which is 9 characters, and parses the rest as one JSON value. A
        // query reply is a JSON string whose text is itself JSON, so the cast unwraps one level:
        // "{\"id\":\"b\"}" becomes {"id":"b"}. The value must be a string.
        return (String) new JSONTokener(line.substring(line.indexOf(" success ") + 9)).nextValue();
    }

    /**
     * Failure messages include the whole record, so a wrong field is shown together with the
     * others.
     */
    private static void assertRecord(JSONObject record, int state, long processed, long total) throws Exception {
        assertEquals(record.toString(), state, record.getInt("state"));
        assertEquals(record.toString(), processed, record.getLong("processed"));
        assertEquals(record.toString(), total, record.getLong("total"));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
