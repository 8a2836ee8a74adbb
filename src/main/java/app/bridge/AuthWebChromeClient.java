/*
 * Supplies WebChromeClient behaviour for AppleMusicWebAuthActivity's auth WebView. A page that
 * opens a new window gets a popup WebView inside the activity's popupContainer, window-close
 * requests tear that popup down, and load progress drives the activity's progressBar. The
 * activity's popupWebView field is the shared state: onCreateWindow sets it and onCloseWindow
 * compares against it.
 */
package app.bridge;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordatix.ultrapod.AppleMusicWebAuthActivity;

import kotlin.jvm.internal.Intrinsics;

public final class AuthWebChromeClient extends WebChromeClient {
    public final AppleMusicWebAuthActivity activity;
    /**
     * When true, any window-close request closes the popup; when false, only a close coming from
     * the current popupWebView does.
     */
    public final boolean closeAnyWindow;

    public AuthWebChromeClient(AppleMusicWebAuthActivity activity, boolean closeAnyWindow) {
        this.activity = activity;
        this.closeAnyWindow = closeAnyWindow;
    }

    @Override
    public final void onCloseWindow(WebView window) {
        AppleMusicWebAuthActivity ctx = this.activity;
        if (!this.closeAnyWindow && window != ctx.popupWebView) {
            return;
        }
        int resultDefault = AppleMusicWebAuthActivity.RESULT_DEFAULT;
        ctx.closePopup();
    }

    @Override
    public final boolean onCreateWindow(WebView parent, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Without a WebViewTransport in the message there is no way to hand back a WebView, so
        // returning false declines the new window.
        Object obj = resultMsg != null ? resultMsg.obj : null;
        WebView.WebViewTransport transport = obj instanceof WebView.WebViewTransport
                ? (WebView.WebViewTransport) obj : null;
        if (transport == null) {
            return false;
        }
        int resultDefault = AppleMusicWebAuthActivity.RESULT_DEFAULT;
        AppleMusicWebAuthActivity ctx = this.activity;
        // Closing any earlier popup first keeps at most one popup in the container.
        ctx.closePopup();
        WebView popupWebView = new WebView(ctx);
        popupWebView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        popupWebView.setBackgroundColor(-1);
        ctx.configureWebView(popupWebView, true);
        // Stored before being attached so that a later onCloseWindow from this WebView matches
        // ctx.popupWebView.
        ctx.popupWebView = popupWebView;
        ViewGroup viewGroup = ctx.popupContainer;
        if (viewGroup == null) {
            // popupContainer and titleView are late-initialised on the activity; reaching here
            // before they are set throws an uninitialised-property exception.
            Intrinsics.throwUninitializedPropertyAccessException("popupContainer");
            throw null;
        }
        viewGroup.removeAllViews();
        ViewGroup viewGroup2 = ctx.popupContainer;
        if (viewGroup2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("popupContainer");
            throw null;
        }
        viewGroup2.addView(popupWebView);
        View view = ctx.popupContainer;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("popupContainer");
            throw null;
        }
        view.setVisibility(View.VISIBLE);
        TextView textView = ctx.titleView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("titleView");
            throw null;
        }
        textView.setText("Apple \u8d26\u53f7\u767b\u5f55");
        // The transport must carry the new WebView before sendToTarget delivers the message, or
        // the opener has no WebView to load the popup into.
        transport.setWebView(popupWebView);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        AppleMusicWebAuthActivity ctx = this.activity;
        ProgressBar progressBar = ctx.progressBar;
        if (progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            throw null;
        }
        progressBar.setProgress(newProgress);
        ProgressBar progressBar2 = ctx.progressBar;
        if (progressBar2 != null) {
            // The visibility argument is 0 only for progress 1 to 99; both 0 and 100 take 8, so a
            // load that has not started and a finished load get the same visibility.
            progressBar2.setVisibility(1 <= newProgress && newProgress < 100 ? 0 : 8);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            throw null;
        }
    }
}
