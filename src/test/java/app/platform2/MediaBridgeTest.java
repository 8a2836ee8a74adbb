/*
 * Drives the gallery-media channel through scripted lines replayed by a single Start per test
 * instance, so grants, inserted rows and written files persist across successive replies calls.
 * Rows are numbered in insert order across the images and video collections (beach 1, forest 2,
 * city 3, surf 4, party 5), and the expected replies name them by those IDs. The tests check
 * newest-first ordering, paged reads with an anchor, permission states, favorites, and the refusal
 * of URIs that don't belong to the system media provider.
 */
package app.platform2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Gallery media through MainActivity's channel com.lordatix.ultrapod/media. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaBridgeTest {
    static final String MEDIA = "com.lordatix.ultrapod/media";
    /**
     * Collects everything the Start prints during the whole test; seen marks how far earlier calls
     * have already read.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final Start start = new Start().printingTo(new PrintStream(out, true));
    private int seen;

    // Plays the lines and answers the lines they printed that start with "reply".
    private List<String> replies(String... lines) throws Exception {
        start.play(Arrays.asList(lines));
        String[] all = out.toString("UTF-8").split("\n");
        List<String> replies = new ArrayList<>();
        // Only lines from index seen onward count, so each call returns just the replies to its
        // own lines.
        for (int i = seen; i < all.length; i++) if (all[i].startsWith("reply")) replies.add(all[i]);
        seen = all.length;
        return replies;
    }

    static String call(String method, String args) {
        return "{\"call\": \"" + MEDIA + "\", \"method\": \"" + method + "\", \"args\": " + args + "}";
    }

    static String image(String name, long taken) {
        // Rows made by image and video carry only a display name and datetaken.
        return "{\"insert\": \"content://media/external/images/media\", \"values\": {\"_display_name\": \"" + name + "\", \"datetaken\": " + taken + "}}";
    }

    static String video(String name, long taken) {
        return "{\"insert\": \"content://media/external/video/media\", \"values\": {\"_display_name\": \"" + name + "\", \"datetaken\": " + taken + "}}";
    }

    // Asks for images, then for videos, each answered by its own grant.
    private List<String> library() throws Exception {
        // Writes beach.jpg's bytes and points the row's _data at that file, so the image call can
        // return them; the other four rows follow as forest, city, surf and party.
        return replies(call("requestPermission", "{\"video\": false}"), "{\"grant\": \"android.permission.READ_MEDIA_IMAGES\"}",
                call("requestPermission", "{\"video\": true}"), "{\"grant\": \"android.permission.READ_MEDIA_VIDEO\"}",
                "{\"write\": \"DCIM/beach.jpg\", \"text\": \"beach bytes\"}",
                "{\"insert\": \"content://media/external/images/media\", \"values\": {\"_display_name\": \"beach.jpg\", \"datetaken\": 300, \"_data\": \"${cache}/DCIM/beach.jpg\"}}",
                image("forest.jpg", 100), image("city.jpg", 500), video("surf.mp4", 400), video("party.mp4", 200));
    }

    @Test
    public void readsPagesResolvesAndReadsTheImages() throws Exception {
        library();
        List<String> r = replies(call("read", "{\"video\": false}"),
                call("readPage", "{\"photos\": true, \"offset\": 0, \"limit\": 2}"),
                call("readPage", "{\"photos\": true, \"offset\": 2, \"limit\": 2, \"afterUri\": \"content://media/external/images/media/1\"}"),
                call("resolve", "{\"uri\": \"content://media/external/images/media/1\"}"),
                call("image", "{\"uri\": \"content://media/external/images/media/1\"}"));
        // read lists images newest first by datetaken: city 500, beach 300, forest 100.
        assertEquals("reply " + MEDIA + " read success [{\"uri\":\"content://media/external/images/media/3\",\"title\":\"city.jpg\",\"video\":false,\"favorite\":false,\"created\":500},"
                + "{\"uri\":\"content://media/external/images/media/1\",\"title\":\"beach.jpg\",\"video\":false,\"favorite\":false,\"created\":300},"
                + "{\"uri\":\"content://media/external/images/media/2\",\"title\":\"forest.jpg\",\"video\":false,\"favorite\":false,\"created\":100}]", r.get(0));
        // readPage with offset 0 and limit 2 takes the first two entries and reports a total of 3
        // images.
        assertEquals("reply " + MEDIA + " readPage success {\"assets\":[{\"uri\":\"content://media/external/images/media/3\",\"title\":\"city.jpg\",\"video\":false,\"created\":500,\"favorite\":false},"
                + "{\"uri\":\"content://media/external/images/media/1\",\"title\":\"beach.jpg\",\"video\":false,\"created\":300,\"favorite\":false}],\"total\":3}", r.get(1));
        // The anchor images/1 is beach, the entry at offset 1 just before offset 2, so the page
        // continues with forest.
        assertEquals("reply " + MEDIA + " readPage success {\"assets\":[{\"uri\":\"content://media/external/images/media/2\",\"title\":\"forest.jpg\",\"video\":false,\"created\":100,\"favorite\":false}],\"total\":3}", r.get(2));
        assertEquals("reply " + MEDIA + " resolve success {\"uri\":\"content://media/external/images/media/1\",\"title\":\"beach.jpg\",\"video\":false,\"created\":300,\"favorite\":false}", r.get(3));
        // "beach bytes", the text written to the file, is 11 bytes.
        assertEquals("reply " + MEDIA + " image success <11 bytes>", r.get(4));
    }

    // The merged page walks both collections newest first, breaking a tie on the date in favour of
    // images; an anchor that is no longer the entry before the page fails the page.
    @Test
    public void mergedPagesOrderBothKindsAndCheckTheAnchor() throws Exception {
        library();
        // tie.mp4 becomes video 6 with datetaken 300, the same as beach. Merged newest first, the
        // order is city 500, surf 400, beach 300, tie 300, party 200, forest 100, so offset 1 with
        // anchor city gives surf, beach, tie and a total of 6.
        List<String> r = replies(video("tie.mp4", 300),
                call("readPage", "{\"photos\": true, \"videos\": true, \"offset\": 1, \"limit\": 3, \"afterUri\": \"content://media/external/images/media/3\"}"),
                call("readPage", "{\"photos\": true, \"videos\": true, \"offset\": 1, \"limit\": 3, \"afterUri\": \"content://media/external/video/media/4\"}"),
                call("readPage", "{\"photos\": true, \"offset\": 9, \"limit\": 3, \"afterUri\": \"content://media/external/images/media/2\"}"),
                call("readPage", "{\"photos\": true, \"offset\": 0, \"limit\": 3, \"afterUri\": \"content://media/external/images/media/2\"}"));
        assertEquals("reply " + MEDIA + " readPage success {\"assets\":[{\"uri\":\"content://media/external/video/media/4\",\"title\":\"surf.mp4\",\"video\":true,\"created\":400,\"favorite\":false},"
                + "{\"uri\":\"content://media/external/images/media/1\",\"title\":\"beach.jpg\",\"video\":false,\"created\":300,\"favorite\":false},"
                + "{\"uri\":\"content://media/external/video/media/6\",\"title\":\"tie.mp4\",\"video\":true,\"created\":300,\"favorite\":false}],\"total\":6}", r.get(0));
        // This page named surf (video 4) as its anchor, but the entry at offset 0 is city, so the
        // anchor changed.
        assertEquals("reply " + MEDIA + " readPage error media_query_failed The media page anchor changed; refresh the current library null", r.get(1));
        // Offset 9 is past the three images, so no entry before the page exists to match images/2.
        assertEquals("reply " + MEDIA + " readPage error media_query_failed The media page anchor disappeared; refresh the current library null", r.get(2));
        // An anchor with offset 0 is refused as invalid_media.
        assertEquals("reply " + MEDIA + " readPage error invalid_media A media page anchor requires a positive offset null", r.get(3));
    }

    // Without the grant access is "none" and every read path refuses; each permission request waits
    // for its own answer; favorites filter in the query; a URI of another provider is refused before
    // any query.
    @Test
    public void permissionFavoritesAndForeignUris() throws Exception {
        // No grant has been played yet, so access reports none and every read path refuses.
        List<String> r = replies(call("access", "{\"video\": true}"), call("read", "{\"video\": true}"),
                call("readPage", "{\"photos\": true, \"offset\": 0, \"limit\": 2}"),
                call("resolve", "{\"uri\": \"content://media/external/images/media/1\"}"));
        assertEquals(Arrays.asList("reply " + MEDIA + " access success \"none\"",
                "reply " + MEDIA + " read error permission_denied Media read permission is not granted null",
                "reply " + MEDIA + " readPage error permission_denied Media read permission is not granted null",
                "reply " + MEDIA + " resolve error permission_denied Media read permission is not granted null"), r);
        // Each requestPermission gets its own success once its grant line is played.
        assertEquals(Arrays.asList("reply " + MEDIA + " requestPermission success \"full\"", "reply " + MEDIA + " requestPermission success \"full\""), library());
        // best.mp4 is the sixth row, video/6, and the only one with is_favorite 1, so the
        // favorites read returns it alone.
        r = replies("{\"insert\": \"content://media/external/video/media\", \"values\": {\"_display_name\": \"best.mp4\", \"datetaken\": 50, \"is_favorite\": 1}}",
                call("read", "{\"video\": true, \"favorites\": true}"),
                call("favorite", "{\"uri\": \"content://media/external/video/media/6\"}"),
                call("image", "{\"uri\": \"content://com.example.files/images/1\"}"),
                call("open", "{\"uri\": \"file:///sdcard/a.jpg\"}"));
        assertEquals("reply " + MEDIA + " read success [{\"uri\":\"content://media/external/video/media/6\",\"title\":\"best.mp4\",\"video\":true,\"favorite\":true,\"created\":50}]", r.get(0));
        assertEquals("reply " + MEDIA + " favorite success true", r.get(1));
        // image and open refuse foreign URIs with different codes, invalid_media and
        // invalid_media_uri.
        assertEquals("reply " + MEDIA + " image error invalid_media Expected a system media URI null", r.get(2));
        assertEquals("reply " + MEDIA + " open error invalid_media_uri Expected a system media URI null", r.get(3));
    }

    // A favorite toggle waits for request 6207; a second one is refused while it is open.
    @Test
    public void toggleFavoriteIsAnsweredByItsActivityResult() throws Exception {
        library();
        // The first toggle opens request 6207 and waits; the second is refused at once, and
        // resultCode 0 then answers the first with false.
        List<String> r = replies(call("toggleFavorite", "{\"uri\": \"content://media/external/images/media/2\"}"),
                call("toggleFavorite", "{\"uri\": \"content://media/external/images/media/3\"}"),
                "{\"result\": {\"requestCode\": 6207, \"resultCode\": 0}}");
        assertEquals(Arrays.asList("reply " + MEDIA + " toggleFavorite error favorite_pending A media favorite request is already open null",
                "reply " + MEDIA + " toggleFavorite success false"), r);
        // The printed start line shows the favorite request carrying content values that set
        // is_favorite to 1.
        assertTrue(out.toString("UTF-8").contains("started create_favorite_request null null {\"content_values\":{\"is_favorite\":\"1\"}} []"));
    }
}
