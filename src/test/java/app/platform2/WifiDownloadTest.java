/*
 * Robolectric tests for the wifi_download channel, played through host Start against a loopback
 * server whose paths and bodies the script sets. Each test reads only the reply lines, in order,
 * and the server is stopped after every test. The single test walks the full call order: open
 * refused off Wi-Fi, then open, a duplicate open, reading to the end, close, a read after close,
 * an error status, and an open with missing arguments.
 */
package app.platform2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.Start;
import host.SystemHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Wi-Fi bound requests through MainActivity's channel and the loopback server. */
@RunWith(RobolectricTestRunner.class)
public class WifiDownloadTest {
    private static final String CHANNEL = "com.lordatix.ultrapod/wifi_download";
    /**
     * Collects everything Start prints; play splits it into lines afterwards.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    @After
    public void stopServer() {
        // Stops the loopback server so the next test can serve its own paths.
        SystemHost.stopServer();
    }

    @Test
    public void opensReadsToTheEndAndClosesOnlyOnWifi() throws Exception {
        // The reply indices follow the script lines: 0 is the cellular open of r1, 1 and 2 the two
        // opens of r2, 3 to 6 read, read, close, read, 7 the open of r3 and 8 the open of r4.
        List<String> replies = play("{\"serve\": {\"/song.txt\": \"a body read in chunks\"}}",
                "{\"network\": \"cellular\"}",
                open("r1", "/song.txt"),
                "{\"network\": \"wifi\"}",
                open("r2", "/song.txt"),
                open("r2", "/song.txt"),
                "{\"call\": \"" + CHANNEL + "\", \"method\": \"read\", \"args\": \"r2\"}",
                "{\"call\": \"" + CHANNEL + "\", \"method\": \"read\", \"args\": \"r2\"}",
                "{\"call\": \"" + CHANNEL + "\", \"method\": \"close\", \"args\": \"r2\"}",
                "{\"call\": \"" + CHANNEL + "\", \"method\": \"read\", \"args\": \"r2\"}",
                open("r3", "/gone.txt"),
                "{\"call\": \"" + CHANNEL + "\", \"method\": \"open\", \"args\": {\"id\": \"r4\"}}");
        assertTrue(replies.get(0), replies.get(0).startsWith("reply " + CHANNEL
                + " open error wifi_download_failed The active network is not a directly bound WiFi network"));
        assertTrue(replies.get(1), replies.get(1).startsWith("reply " + CHANNEL + " open success {\"status\":200,"));
        assertTrue(replies.get(1), replies.get(1).contains("\"content-length\":\"21\""));
        assertTrue(replies.get(2), replies.get(2).startsWith("reply " + CHANNEL + " open error wifi_download_owner_exists"));
        // The 21-byte body ("a body read in chunks") comes back whole on the first read, and the
        // next read returns null at the end of the stream.
        assertEquals("reply " + CHANNEL + " read success <21 bytes>", replies.get(3));
        assertEquals("reply " + CHANNEL + " read success null", replies.get(4));
        assertEquals("reply " + CHANNEL + " close success null", replies.get(5));
        // Close forgets the id, so a further read finds no owner.
        assertTrue(replies.get(6), replies.get(6).startsWith("reply " + CHANNEL + " read error wifi_download_owner_missing"));
        // An error status still opens: the body is the error stream.
        assertTrue(replies.get(7), replies.get(7).startsWith("reply " + CHANNEL + " open success {\"status\":404,"));
        // Without a url the arguments are refused.
        assertTrue(replies.get(8), replies.get(8).startsWith("reply " + CHANNEL + " open error wifi_download_arguments"));
    }

    private static String open(String id, String path) {
        // A GET with an empty base64 body and no headers that follows up to three redirects; only
        // the id and path vary.
        return "{\"call\": \"" + CHANNEL + "\", \"method\": \"open\", \"args\": {\"id\": \"" + id + "\", \"url\": \"${server}"
                + path + "\", \"method\": \"GET\", \"body\": {\"$base64\": \"\"}, \"headers\": {}, \"followRedirects\": true, \"maxRedirects\": 3}}";
    }

    /**
     * Keeps only lines starting with "reply ", so the indices count channel answers and skip the
     * host's other output.
     */
    private List<String> play(String... lines) throws Exception {
        new Start().printingTo(new PrintStream(output, true, "UTF-8")).play(Arrays.asList(lines));
        List<String> replies = new ArrayList<>();
        for (String line : new String(output.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
            if (line.startsWith("reply ")) replies.add(line);
        }
        return replies;
    }
}
