/*
 * Robolectric tests that drive the music service plugin with scripted JSON lines and check what it
 * prints. Each test hands its lines to Start.play, which prints channel replies and screen results
 * into a shared byte buffer and returns the activity. Assertions then search that text with
 * substrings or regular expressions. Later play calls in the same test append to the same buffer.
 * The static subscription flag and the server are reset after every test.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.apple.android.music.playback.controller.LocalMediaPlayerController;
import com.apple.android.music.playback.queue.CatalogPlaybackQueueItemProvider;
import com.apple.android.music.playback.queue.LibraryPlaybackQueueItemProvider;
import com.lordatix.ultrapod.MainActivity;

import host.Start;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import host.SystemHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The music service plugin on com.lordatix.ultrapod/music_service, played from the Dart side. */
@RunWith(RobolectricTestRunner.class)
public class AppleMusicPluginTest {
    /**
     * An unclosed JSON prefix for a call on the music service channel; each caller appends the
     * method, optional args and the closing brace.
     */
    private static final String CALL = "{\"call\": \"com.lordatix.ultrapod/music_service\", ";
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    private MainActivity play(String... lines) throws Exception {
        // Autoflush is on, so every line the run prints is in the buffer by the time play returns
        // and the assertions read it.
        return (MainActivity) new Start().printingTo(new PrintStream(bytes, true, "UTF-8")).play(Arrays.asList(lines));
    }

    private String output() throws Exception {
        return bytes.toString("UTF-8");
    }

    private void assertPrinted(String expected) throws Exception {
        // On failure, the message includes the whole captured output, which makes a missing line
        // easier to find.
        assertTrue("expected " + expected + " in:\n" + output(), output().contains(expected));
    }

    /**
     * setSubscribed is static, so a test that turns it on would otherwise leak the subscription
     * into the next test.
     */
    @After
    public void stopServer() {
        LocalMediaPlayerController.setSubscribed(false);
        SystemHost.stopServer();
    }

    @Test
    public void musicServiceFromTheChannels() throws Exception {
        // The subscription is turned on before the first line, so prepareQueue can play instead of
        // failing with subscription_invalid as in the test without it.
        LocalMediaPlayerController.setSubscribed(true);
        play(CALL + "\"method\": \"isAvailable\"}",
                CALL + "\"method\": \"configureTokens\", \"args\": {\"developerToken\": \"dev\", \"musicUserToken\": \"user\"}}",
                CALL + "\"method\": \"prepareQueue\", \"args\": {\"itemIds\": [\"11\", \"12\"], \"playWhenReady\": false}}",
                CALL + "\"method\": \"skipToNext\"}",
                CALL + "\"method\": \"setRepeatMode\", \"args\": {\"mode\": \"one\"}}",
                CALL + "\"method\": \"getState\"}",
                CALL + "\"method\": \"authorizeWeb\", \"args\": {}}",
                CALL + "\"method\": \"authorize\", \"args\": {}}",
                "{\"result\": {\"requestCode\": 41081, \"resultCode\": 0}}",
                "{\"serve\": {\"/auth\": \"page\"}}",
                CALL + "\"method\": \"authorizeWeb\", \"args\": {\"authUrl\": \"${server}/auth\"}}",
                "{\"js\": \"UltraPodMusicAuth.onSuccess\", \"args\": [\"{\\\"musicUserToken\\\": \\\"web-token\\\"}\"]}",
                CALL + "\"method\": \"refreshUserToken\"}");
        // The expected JSON is matched as exact text, so the key order and the null nativeError
        // are part of the contract.
        assertPrinted("isAvailable success {\"available\":true,\"appleMusicInstalled\":false,\"sdkVersion\":\"1.1.4/auth-1.1.5\",\"dolbyAtmosCapable\":false,\"nativeError\":null}");
        assertPrinted("prepareQueue success {\"initialized\":true,\"playbackState\":\"paused\"");
        // Two item ids give queueCount 2 and start at queueIndex 0, and each id shows up as a
        // subscriptionStoreId in order.
        assertTrue(output().matches("(?s).*prepareQueue success .*\"queueIndex\":0,\"queueCount\":2,.*\"subscriptionStoreId\":\"11\".*\"subscriptionStoreId\":\"12\".*"));
        // One skip moves from queueIndex 0 to 1, and the current item then carries playbackQueueId
        // 2.
        assertTrue(output().matches("(?s).*skipToNext success .*\"queueIndex\":1,.*\"currentItem\":\\{\"playbackQueueId\":2,.*"));
        assertTrue(output().matches("(?s).*getState success .*\"repeatMode\":\"one\".*"));
        // This reply comes from the first authorizeWeb, whose args hold no authUrl; the later call
        // points at the /auth path registered by the serve line.
        assertPrinted("authorizeWeb error apple_music_missing_auth_url");
        assertPrinted("authorizeWeb success {\"musicUserToken\":\"web-token\",\"storefrontId\":null,\"state\":\"authorized\"}");
        // The music API cannot be reached here, so the subscription check refuses the renewal.
        assertPrinted("refreshUserToken error token_fetch_error Apple Music token refresh failed: TOKEN_FETCH_ERROR {\"errorCode\":4}");
    }

    /**
     * Writes the provider with Java serialization and reads it back, so the provider must be
     * Serializable; the test then checks which fields survive the round trip.
     */
    private static <T> T restored(T provider) throws Exception {
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(saved)) {
            out.writeObject(provider);
        }
        @SuppressWarnings("unchecked")
        T read = (T) new ObjectInputStream(new ByteArrayInputStream(saved.toByteArray())).readObject();
        return read;
    }

    @Test
    public void aQueueBuiltWithAContainerKeepsItWhenRestored() throws Exception {
        // Built as prepareQueue builds item ids with an album (1) or playlist (2) container.
        LibraryPlaybackQueueItemProvider library = restored((LibraryPlaybackQueueItemProvider)
                new LibraryPlaybackQueueItemProvider.Builder().items(1, 1, "77", "11", "12").build());
        assertEquals("77", library.getContainerId());
        assertEquals(1, library.getItemType());
        CatalogPlaybackQueueItemProvider catalog = restored((CatalogPlaybackQueueItemProvider)
                new CatalogPlaybackQueueItemProvider.Builder().items(1, 2, "p.9", "11").build());
        assertEquals("p.9", catalog.getContainerId());
        assertEquals(2, catalog.getKind());
    }

    @Test
    public void anAccountWithoutSubscriptionDoesNotPlay() throws Exception {
        // Listening on the events channel makes the error event from prepareQueue appear in the
        // output; no subscription is set here.
        play("{\"listen\": \"com.lordatix.ultrapod/music_service/events\"}",
                CALL + "\"method\": \"configureTokens\", \"args\": {\"developerToken\": \"dev\", \"musicUserToken\": \"user\"}}",
                CALL + "\"method\": \"prepareQueue\", \"args\": {\"itemIds\": [\"11\", \"12\"]}}");
        assertPrinted("\"errorCode\":10,");
        assertPrinted("\"errorType\":\"subscription_invalid\"");
        // The error must also stop playback, so no state event may report playing.
        assertTrue(!output().contains("\"playbackState\":\"playing\""));
    }

    @Test
    public void signInResultsAnswerThePendingCall() throws Exception {
        MainActivity main = play(CALL + "\"method\": \"configureTokens\", \"args\": {\"developerToken\": \"dev\"}}",
                CALL + "\"method\": \"authorizeWeb\", \"args\": {\"authUrl\": \"https://127.0.0.1:9/auth\"}}",
                "{\"js\": \"UltraPodMusicAuth.onCancel\"}",
                CALL + "\"method\": \"authorizeWeb\", \"args\": {\"authUrl\": \"https://127.0.0.1:9/auth\"}}");
        // Result code 0 is Android's RESULT_CANCELED, which the plugin turns into user_cancelled.
        assertPrinted("screen AppleMusicWebAuthActivity result 0 null");
        assertPrinted("authorizeWeb error user_cancelled");
        // The cancel must clear the pending call, or the second authorizeWeb would be refused as
        // already in progress.
        assertTrue(!output().contains("apple_music_auth_in_progress"));
        // Request code 41082 routes the result to the web sign-in; result code 2 carries the
        // page's error_message into the error.
        main.onActivityResult(41082, 2, new Intent().putExtra("error_message", "page failed"));
        assertPrinted("authorizeWeb error apple_music_web_auth_failed page failed null");

        // The music app's sign-in flow: an error code, then a token with its storefront.
        main = play(CALL + "\"method\": \"authorize\", \"args\": {\"developerToken\": \"dev\"}}");
        // Request code 41081 answers the music app's authorize call; error code 2 maps to
        // no_subscription.
        main.onActivityResult(41081, 0, new Intent().putExtra("music_user_token_error", 2));
        assertPrinted("authorize error no_subscription Apple Music authorization failed: NO_SUBSCRIPTION {\"errorCode\":2}");
        List<Object> replies = new ArrayList<>();
        // The plugin is called directly with a local Result, so the success value is captured as
        // an object rather than printed.
        main.musicService.authorize(new MethodCall("authorize", Collections.singletonMap("developerToken", "dev")),
                new MethodChannel.Result() {
                    @Override public void success(Object result) { replies.add(result); }
                    @Override public void error(String code, String message, Object details) { replies.add(code); }
                    @Override public void notImplemented() { replies.add("notImplemented"); }
                });
        // Result code -1 is RESULT_OK; the token and the storefront extra become the reply map.
        main.onActivityResult(41081, -1, new Intent().putExtra("music_user_token", "app-token")
                .putExtra("apple_music_storefront", "jp"));
        // The single reply proves the call was answered exactly once, with the storefront passed
        // through as storefrontId.
        assertEquals("[{musicUserToken=app-token, storefrontId=jp, state=authorized}]", replies.toString());
    }
}
