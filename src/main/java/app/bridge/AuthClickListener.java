/*
 * Handles taps on the web sign-in screen's buttons, and the kind given at construction picks the
 * behavior. Kind 0 closes an open popup, or cancels sign-in when no popup is open. Any other kind
 * reloads whichever web view is in front: the popup if there is one, otherwise the main view.
 */
package app.bridge;

import android.view.View;
import android.webkit.WebView;

import com.lordatix.ultrapod.AppleMusicWebAuthActivity;

import kotlin.jvm.internal.Intrinsics;

public final class AuthClickListener implements View.OnClickListener {
   public final int kind;
   public final AppleMusicWebAuthActivity activity;

   public AuthClickListener(AppleMusicWebAuthActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      switch (this.kind) {
         case 0: {
            // Close the popup, or cancel the whole sign-in once.
            AppleMusicWebAuthActivity activity = this.activity;
            if (activity.popupWebView != null) {
               activity.closePopup();
            } else if (!activity.finished) {
               activity.finished = true;
               activity.setResult(0);
               activity.finish();
            }
            return;
         }
         default: {
            AppleMusicWebAuthActivity activity = this.activity;
            WebView webView = activity.popupWebView;
            if (webView == null) {
               webView = activity.mainWebView;
               // mainWebView is a late-initialized property, so tapping reload before it is
               // assigned throws instead of silently doing nothing.
               if (webView == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("mainWebView");
                  throw null;
               }
            }
            webView.reload();
            return;
         }
      }
   }
}
