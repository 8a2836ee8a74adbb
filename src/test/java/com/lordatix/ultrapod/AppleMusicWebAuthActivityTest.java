/*
 * Robolectric tests for AppleMusicWebAuthActivity together with its AuthWebViewClient and
 * AuthJsBridge. Each test builds the activity from an intent carrying auth_url and optionally
 * fallback_url. It then calls the client's error and navigation callbacks, or the bridge's page
 * answers, directly, and reads the loaded URL, the result code and the result extras through
 * Robolectric shadows.
 */
package com.lordatix.ultrapod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import app.bridge.AuthJsBridge;
import app.bridge.AuthWebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Collections;
import java.util.Map;

/** The web sign-in screen's own rules: fallback page, blocked schemes, the page's answers. */
@RunWith(RobolectricTestRunner.class)
public class AppleMusicWebAuthActivityTest {
    /**
     * Null arguments leave the extra out; setup takes the activity through its start-up lifecycle.
     */
    private static AppleMusicWebAuthActivity open(String authUrl, String fallbackUrl) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AppleMusicWebAuthActivity.class);
        if (authUrl != null) intent.putExtra("auth_url", authUrl);
        if (fallbackUrl != null) intent.putExtra("fallback_url", fallbackUrl);
        return Robolectric.buildActivity(AppleMusicWebAuthActivity.class, intent).setup().get();
    }

    /**
     * A network failure object with code -2 that the client receives as the load error.
     */
    private static final WebResourceError FAILED = new WebResourceError() {
        @Override public int getErrorCode() { return -2; }
        @Override public CharSequence getDescription() { return "host lookup failed"; }
    };

    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void aFailedMainPageSwitchesToTheFallbackOnce() {
        AppleMusicWebAuthActivity screen = open("https://127.0.0.1:9/a", "https://127.0.0.1:9/b");
        AuthWebViewClient client = new AuthWebViewClient(screen, false);
        WebView web = screen.mainWebView;
        // A failed sub-resource (not main frame) leaves the page as it is.
        client.onReceivedError(web, request("https://127.0.0.1:9/a/x.png", false), FAILED);
        assertEquals("https://127.0.0.1:9/a", Shadows.shadowOf(web).getLastLoadedUrl());
        // A failed main page loads the fallback URL.
        client.onReceivedError(web, request("https://127.0.0.1:9/a", true), FAILED);
        assertEquals("https://127.0.0.1:9/b", Shadows.shadowOf(web).getLastLoadedUrl());
        web.loadUrl("https://127.0.0.1:9/c");
        // After the fallback, a further main-page failure switches nothing, so the last loaded URL
        // stays /c.
        client.onReceivedError(web, request("https://127.0.0.1:9/b", true), FAILED);
        assertEquals("https://127.0.0.1:9/c", Shadows.shadowOf(web).getLastLoadedUrl());
        // The intent scheme is intercepted, while https returns false and the WebView loads it
        // itself.
        assertTrue(client.shouldOverrideUrlLoading(web, request("intent://pay", true)));
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://127.0.0.1:9/next", true)));
    }

    @Test
    public void thePageAnswersTheScreenOnceAndOnlyWithAToken() {
        AppleMusicWebAuthActivity screen = open("https://127.0.0.1:9/a", null);
        AuthJsBridge page = new AuthJsBridge(screen);
        // A whitespace-only token and text that is not JSON are both ignored, so the screen stays
        // open.
        page.onSuccess("{\"musicUserToken\": \"  \"}");
        page.onSuccess("not json");
        assertFalse(screen.isFinishing());
        // The token is trimmed to "t1", and the empty storefrontId is left out of the result; the
        // onCancel that follows does not change the result already set.
        page.onSuccess("{\"musicUserToken\": \" t1 \", \"storefrontId\": \"\"}");
        page.onCancel();
        assertTrue(screen.isFinishing());
        // -1 is Activity.RESULT_OK.
        assertEquals(-1, Shadows.shadowOf(screen).getResultCode());
        assertEquals("t1", Shadows.shadowOf(screen).getResultIntent().getStringExtra("music_user_token"));
        assertFalse(Shadows.shadowOf(screen).getResultIntent().hasExtra("storefront_id"));

        // A blank auth URL finishes the screen at once with result code 2.
        AppleMusicWebAuthActivity missing = open("  ", null);
        assertEquals(2, Shadows.shadowOf(missing).getResultCode());
        assertTrue(missing.isFinishing());
    }
}
