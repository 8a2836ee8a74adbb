/*
 * Checks saving JPEG bytes as images through the photos channel by scripting JSON command lines
 * into Start.play, which returns the activity and prints one "reply" line per call. All plays of a
 * test print into one shared buffer, and replies() cuts out only the reply lines that a play
 * added. The assertions then read the resulting image rows back through the activity's content
 * resolver, checking is_pending and the stored bytes. One Start is reused across plays, and the
 * third test relies on that: the saver it seeds between two plays is the one that answers the
 * second play.
 */
package app.platform2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import com.lordatix.ultrapod.MainActivity;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Photo saving through MainActivity's channel com.lordatix.ultrapod/photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSaverTest {
    static final String PHOTOS = "com.lordatix.ultrapod/photos";
    /**
     * Argument object naming a sample file; the first test compares the saved row's bytes with
     * that same file read from disk.
     */
    static final String JPEG = "{\"$file\": \"examples/media/photo.jpg\"}";
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final Start start = new Start().printingTo(new PrintStream(out, true));
    private Activity activity;
    /**
     * Number of output lines already handed out, so each replies() call returns only the lines of
     * its own play.
     */
    private int seen;

    private List<String> replies(String... lines) throws Exception {
        activity = start.play(Arrays.asList(lines));
        String[] all = out.toString("UTF-8").split("\n");
        List<String> replies = new ArrayList<>();
        // The whole buffer is split again on every call, so scanning starts at seen: after a first
        // play that prints 3 lines, seen is 3, and a second play that adds 2 lines is read from
        // indices 3 and 4.
        for (int i = seen; i < all.length; i++) if (all[i].startsWith("reply")) replies.add(all[i]);
        seen = all.length;
        return replies;
    }

    static String call(String method, String args) {
        return "{\"call\": \"" + PHOTOS + "\", \"method\": \"" + method + "\", \"args\": " + args + "}";
    }

    /**
     * Returns the row's is_pending value, or -1 when the query finds no row, which lets a test
     * tell a deleted row (-1) from a published one (0).
     */
    private int pending(String uri) {
        try (Cursor c = activity.getContentResolver().query(Uri.parse(uri), new String[]{"is_pending"}, null, null, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    private byte[] read(String uri) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(Uri.parse(uri))) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            return bytes.toByteArray();
        }
    }

    @Test
    public void savesAJpegAsAPublishedImage() throws Exception {
        // A save without a destination inserts a new row; in the fresh provider that row is the
        // first, id 1, and the reply's value is its URI.
        List<String> r = replies(call("save", "{\"jpeg\": " + JPEG + "}"));
        assertEquals("reply " + PHOTOS + " save success \"content://media/external/images/media/1\"", r.get(0));
        assertEquals(0, pending("content://media/external/images/media/1"));
        assertArrayEquals(Files.readAllBytes(Paths.get("examples/media/photo.jpg")), read("content://media/external/images/media/1"));
    }

    // Bytes are checked on the calling thread for presence and on the worker for a JPEG header;
    // a destination must be a string naming a row a failed save left pending.
    @Test
    public void refusesBadBytesAndDestinations() throws Exception {
        // Six refused calls in one play give six replies in call order.
        List<String> r = replies(call("save", "{\"jpeg\": {\"$base64\": \"\"}}"),
                call("save", "{\"jpeg\": {\"$base64\": \"bm90IGEgSlBFRw==\"}}"),
                call("save", "{\"jpeg\": " + JPEG + ", \"destination\": 7}"),
                call("save", "{\"jpeg\": " + JPEG + ", \"destination\": \"content://media/external/images/media/9\"}"),
                call("discardPending", "{\"destination\": \"\"}"),
                call("discardPending", "{\"destination\": \"content://media/external/images/media/9\"}"));
        // Empty bytes give invalid_photo with null details.
        assertEquals("reply " + PHOTOS + " save error invalid_photo Missing JPEG bytes null", r.get(0));
        // The non-JPEG bytes pass the presence check, so the error is photo_save_failed, with a
        // details object that names the exception type.
        assertTrue(r.get(1), r.get(1).startsWith("reply " + PHOTOS + " save error photo_save_failed Expected a decodable JPEG photo {\"type\":\"java.lang.IllegalArgumentException\""));
        assertTrue(r.get(1), r.get(1).endsWith("\"cleanupErrors\":[],\"destination\":null}"));
        assertEquals("reply " + PHOTOS + " save error invalid_photo_destination Destination must be a URI string null", r.get(2));
        assertEquals("reply " + PHOTOS + " save error invalid_photo_destination Destination was not created by this pending save session null", r.get(3));
        // An empty string is refused as not being a URI string, just like the number above.
        assertEquals("reply " + PHOTOS + " discardPending error invalid_photo_destination Destination must be a URI string null", r.get(4));
        assertEquals("reply " + PHOTOS + " discardPending error invalid_photo_destination Destination was not created by this pending save session null", r.get(5));
        // Querying the whole external files collection covers every call above, including the
        // failure on the worker.
        try (Cursor c = activity.getContentResolver().query(Uri.parse("content://media/external/file"), null, null, null, null)) {
            assertEquals("no row is left by a refused save", 0, c.getCount());
        }
    }

    // A row left pending by a failed save can be saved into again (and is published) or
    // discarded once; either way it is no longer pending afterwards.
    @Test
    public void pendingRowsAreReusedOrDiscardedOnce() throws Exception {
        // Inserts an image row directly as pending; played twice, this gives rows with ids 1 and
        // 2.
        String insert = "{\"insert\": \"content://media/external/images/media\", \"values\": {\"_display_name\": \"left.jpg\", \"is_pending\": 1}}";
        replies(insert, insert);
        // Reaches the live saver through MainActivity so that its set of pending URIs can be
        // seeded between plays.
        PhotoSaver saver = (PhotoSaver) ((MainActivity) activity).photoPermissionHolder.getValue();
        // Adding both URIs makes the saver accept them as rows that its own failed saves left
        // pending.
        saver.pendingUris.add("content://media/external/images/media/1");
        saver.pendingUris.add("content://media/external/images/media/2");
        // The second discard of row 2 is refused because the first discard took it out of the set,
        // and row 1 is refused because the successful save into it did the same.
        List<String> r = replies(call("save", "{\"jpeg\": " + JPEG + ", \"destination\": \"content://media/external/images/media/1\"}"),
                call("discardPending", "{\"destination\": \"content://media/external/images/media/2\"}"),
                call("discardPending", "{\"destination\": \"content://media/external/images/media/2\"}"),
                call("discardPending", "{\"destination\": \"content://media/external/images/media/1\"}"));
        assertEquals(Arrays.asList("reply " + PHOTOS + " save success \"content://media/external/images/media/1\"",
                "reply " + PHOTOS + " discardPending success null",
                "reply " + PHOTOS + " discardPending error invalid_photo_destination Destination was not created by this pending save session null",
                "reply " + PHOTOS + " discardPending error invalid_photo_destination Destination was not created by this pending save session null"), r);
        assertEquals(0, pending("content://media/external/images/media/1"));
        // -1 shows that the discarded row was deleted rather than left pending.
        assertEquals(-1, pending("content://media/external/images/media/2"));
        assertFalse(saver.pendingUris.contains("content://media/external/images/media/1"));
    }
}
