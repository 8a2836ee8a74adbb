/*
 * Tests MediaSessionBridge's helpers directly rather than through the host channel. It covers
 * which commands a playback state offers, how artwork is downloaded, cached and downscaled, and
 * how ImageUrlVariants rewrites cover URLs. The download test runs a loopback HTTP server whose
 * redirect chain, oversized body and missing path each reach one limit of downloadBytes. The cache
 * test needs a real activity for the bridge and real bitmap pixels.
 */
package app.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Bundle;

import app.compat.ImageUrlVariants;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

/**
 * Native graphics gives bitmaps real pixel data, so two bitmaps erased to the same color hold the
 * same content.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaSessionBridgeTest {
    /**
     * Builds a state with the given code and action mask at position 0 and speed 1, then appends
     * the custom actions in the given order, which findFavoriteAction sees.
     */
    private static PlaybackState state(int code, long actions, PlaybackState.CustomAction... custom) {
        PlaybackState.Builder builder = new PlaybackState.Builder().setState(code, 0, 1f).setActions(actions);
        for (PlaybackState.CustomAction action : custom) builder.addCustomAction(action);
        return builder.build();
    }

    /**
     * Every custom action gets the same icon and an empty extras bundle, so only the id and the
     * name differ between them.
     */
    private static PlaybackState.CustomAction action(String id, String name) {
        return new PlaybackState.CustomAction.Builder(id, name, android.R.drawable.star_on).setExtras(new Bundle()).build();
    }

    @Test
    public void supportedCommandsFollowTheActionFlags() {
        MediaController controller = null; // asked for its rating type only with the set-rating flag
        // Play/pause counts as both; a queue offers skipToQueueItem without its flag; speed without a compat controller
        // comes from the platform flags.
        assertEquals(Arrays.asList("play", "pause", "skipToQueueItem", "setSpeed"),
                MediaSessionBridge.buildSupportedCommands(controller, state(3, 0x200L | 0x400000L), null, true));
        // A real state with no known flag still offers play and pause; no state offers nothing.
        assertEquals(Arrays.asList("play", "pause"), MediaSessionBridge.buildSupportedCommands(controller, state(2, 0L), null, false));
        assertEquals(Arrays.asList(), MediaSessionBridge.buildSupportedCommands(controller, null, null, false));
        // Favorite comes from a keyword action, never from an excluded one such as "dislike".
        assertEquals(Arrays.asList("play", "stop"), MediaSessionBridge.buildSupportedCommands(controller, state(3, 0x5L, action("dislike", "Dislike")), null, false));
        // The excluded dislike action comes first, so finding collect shows that
        // findFavoriteAction passes over it rather than stopping at the first custom action.
        PlaybackState liked = state(3, 0L, action("dislike", "Dislike"), action("collect", "Heart"));
        assertEquals("collect", MediaSessionBridge.findFavoriteAction(liked).getAction());
        assertTrue(MediaSessionBridge.buildSupportedCommands(controller, liked, null, false).contains("toggleFavorite"));
    }

    @Test
    public void artworkDownloadsFollowRedirectsWithinTheirLimits() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        // A backlog of 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] image = {1, 2, 3, 4};
        server.createContext("/art", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/art/hop")) {
                // The hop count comes from the path, so /art/hop3 redirects to hop2, and hop0
                // redirects to cover, which answers the four image bytes.
                int n = Integer.parseInt(path.substring("/art/hop".length()));
                // Relative locations resolve against the answering URL.
                exchange.getResponseHeaders().add("Location", n == 0 ? "cover" : "hop" + (n - 1));
                exchange.sendResponseHeaders(302, -1);
            } else if (path.equals("/art/cover")) {
                exchange.sendResponseHeaders(200, image.length);
                exchange.getResponseBody().write(image);
            } else if (path.equals("/art/huge")) {
                // A length of 0 sends the body chunked with no declared size, so the client learns
                // the size only by reading.
                exchange.sendResponseHeaders(200, 0);
                byte[] block = new byte[1 << 20];
                try {
                    // Nine blocks of 1 MiB pass the 8 MiB limit by one block. Once the client
                    // stops reading and closes, the write fails and the exception is ignored.
                    for (int i = 0; i < 9; i++) exchange.getResponseBody().write(block);
                } catch (java.io.IOException closedByClient) {
                }
            } else {
                // A length of -1 sends no body.
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/art/";
            // hop3 takes four redirects (hop3, hop2, hop1, hop0, cover) and still returns the
            // bytes.
            assertArrayEquals(image, MediaSessionBridge.downloadBytes(base + "hop3"));
            // Five redirects are one too many; more than 8 MiB and a 404 give nothing.
            assertNull(MediaSessionBridge.downloadBytes(base + "hop4"));
            assertNull(MediaSessionBridge.downloadBytes(base + "huge"));
            assertNull(MediaSessionBridge.downloadBytes(base + "missing"));
        } finally {
            // Stops at once, with no wait for open exchanges, even after a failed assertion.
            server.stop(0);
        }
    }

    @Test
    public void cachedArtworkIsSharedByContentAndTypedBySize() throws Exception {
        // saveArtworkToCache is an instance method, so the bridge is built on an activity that
        // Robolectric has fully set up.
        MediaSessionBridge bridge = new MediaSessionBridge(Robolectric.buildActivity(Activity.class).setup().get());
        Bitmap small = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        small.eraseColor(Color.RED);
        Bitmap same = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        same.eraseColor(Color.RED);
        String first = bridge.saveArtworkToCache(small);
        assertTrue(first, first.startsWith("file://") && first.endsWith(".png"));
        // A different Bitmap object with the same pixels gets the same file URI, so the cache name
        // follows the content, not the object.
        assertEquals(first, bridge.saveArtworkToCache(same));
        Bitmap large = Bitmap.createBitmap(500, 300, Bitmap.Config.ARGB_8888);
        large.eraseColor(Color.BLUE);
        // The 500 by 300 blue image gets a JPEG file, where the 40 by 40 one got a PNG.
        String jpeg = bridge.saveArtworkToCache(large);
        assertTrue(jpeg, jpeg.endsWith(".jpg"));
        assertNotEquals(first, jpeg);
        // The longer side is capped at 1200 with the aspect ratio kept.
        Bitmap scaled = MediaSessionBridge.downscaleArtwork(Bitmap.createBitmap(2400, 1600, Bitmap.Config.ARGB_8888));
        // 2400 by 1600 scales by 1200 / 2400 = 0.5 on both sides, so the height becomes 800.
        assertEquals(Arrays.asList(1200, 800), Arrays.asList(scaled.getWidth(), scaled.getHeight()));
    }

    @Test
    public void urlVariantsRaiseKnownSizesAndLeaveSignedUrls() {
        String netease = "https://p1.music.126.net/a/b.jpg?param=140y140";
        // The raised-size variant comes first and the given URL is kept as the last entry.
        assertEquals(Arrays.asList("https://p1.music.126.net/a/b.jpg?param=1200y1200", netease), ImageUrlVariants.expandUrlVariants(netease));
        String signed = "https://p1.music.126.net/a/b.jpg?param=140y140&sign=abc";
        // Adding a sign parameter to the same URL turns the size rewrite off and leaves only the
        // given URL.
        assertEquals(Arrays.asList(signed), ImageUrlVariants.expandUrlVariants(signed));
        List<?> kuwo = ImageUrlVariants.expandUrlVariants("https://img1.kuwo.cn/star/albumcover/120/1.jpg");
        // Here the size sits in the path: 120 is replaced by 700 and then by 500, and both come
        // before the original.
        assertEquals(Arrays.asList("https://img1.kuwo.cn/star/albumcover/700/1.jpg", "https://img1.kuwo.cn/star/albumcover/500/1.jpg",
                "https://img1.kuwo.cn/star/albumcover/120/1.jpg"), kuwo);
        // A host with no rule gives the original only.
        assertEquals(Arrays.asList("http://127.0.0.1:8080/cover.png"), ImageUrlVariants.expandUrlVariants("http://127.0.0.1:8080/cover.png"));
    }
}
