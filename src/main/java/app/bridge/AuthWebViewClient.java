/*
 * Controls navigation in the auth WebViews. The main, non-popup view switches to the activity's
 * fallbackUrl when its main-frame page fails to load or returns a server error. Every view refuses
 * URLs whose scheme is not http, https, about or blob. Both error paths share the activity's
 * fallbackOpened flag, so once either has switched, neither switches again.
 */
package app.bridge;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordatix.ultrapod.AppleMusicWebAuthActivity;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class AuthWebViewClient extends WebViewClient {
    public final AppleMusicWebAuthActivity activity;
    public final boolean isPopup;

    public AuthWebViewClient(AppleMusicWebAuthActivity activity, boolean isPopup) {
        this.activity = activity;
        this.isPopup = isPopup;
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Sub-resource failures and popup failures are ignored; only the main view's main-frame
        // document can trigger the fallback.
        if (this.isPopup || request == null || !request.isForMainFrame()) {
            return;
        }
        AppleMusicWebAuthActivity ctx = this.activity;
        if (!ctx.fallbackOpened) {
            String str = ctx.fallbackUrl;
            // An empty fallback, or one equal to authUrl, is never loaded.
            if (str != null && str.length() != 0 && !str.equals(ctx.authUrl)) {
                // The flag is set before loadUrl so that a failure of the fallback page itself
                // does not switch again.
                ctx.fallbackOpened = true;
                Log.w("UltraPodAMWebAuth", "Primary web-auth URL failed (" + (error != null ? error.getDescription() : null) + "), switching to fallback");
                if (view != null) {
                    view.loadUrl(str);
                }
            }
        }
    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        super.onReceivedHttpError(view, request, response);
        int statusCode = response != null ? response.getStatusCode() : 0;
        // Only status 500 and above count: a 404 returns here and a 503 falls through. A null
        // response gives status 0 and is ignored.
        if (this.isPopup || request == null || !request.isForMainFrame() || statusCode < 500) {
            return;
        }
        AppleMusicWebAuthActivity ctx = this.activity;
        if (!ctx.fallbackOpened) {
            String str = ctx.fallbackUrl;
            if (str != null && str.length() != 0 && !str.equals(ctx.authUrl)) {
                ctx.fallbackOpened = true;
                Log.w("UltraPodAMWebAuth", "Primary web-auth URL returned HTTP " + statusCode + ", switching to fallback");
                if (view != null) {
                    view.loadUrl(str);
                }
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri;
        // Returning false lets the WebView load the URL itself; a request with no URL or no scheme
        // is left to load normally.
        if (request == null || (uri = request.getUrl()) == null) {
            return false;
        }
        String scheme = uri.getScheme();
        if (scheme == null) {
            return false;
        }
        // Lower-cased with Locale.ROOT so "HTTPS" matches "https" regardless of device locale.
        String lowerCase2 = scheme.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
        switch (lowerCase2) {
            case "http":
            case "https":
            case "about":
            case "blob":
                return false;
            default:
                // Returning true stops the load, so a scheme such as mailto or intent is not
                // opened in the WebView.
                Log.d("UltraPodAMWebAuth", "Blocked external scheme during web auth: " + lowerCase2);
                return true;
        }
    }
}
