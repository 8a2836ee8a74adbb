/*
 * A WebView that serves as a Flutter platform view. It keeps its web view client and its chrome
 * client linked so that the chrome client always knows the current web view client. Scroll changes
 * are posted to the plugin binding as ScrollEvent objects. On API 26 and above, attaching to a
 * window calls HostViewHelper.attach on the nearest enclosing HostView.
 */
package app.platform;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.compat.HostViewHelper;
import app.embedding.HostView;
import io.flutter.plugin.platform.PlatformView;

public final class SecureWebView extends WebView implements PlatformView {
   public final PlatformViewContext pluginContext;
   /**
    * Kept here so that a chrome client set later can be given the current value.
    */
   public WebViewClient webViewClient;
   /**
    * Typed as SecureWebChromeClient, because setWebChromeClient accepts nothing else.
    */
   public SecureWebChromeClient chromeClient;

   @Override
   public View getView() {
      return this;
   }

   @Override
   public final void dispose() {
   }

   @Override
   public WebChromeClient getWebChromeClient() {
      return this.chromeClient;
   }

   @Override
   public final void onScrollChanged(int a, int b, int c, int d) {
      super.onScrollChanged(a, b, c, d);
      // Posted rather than handled directly, with both the new and the old scroll positions passed
      // on.
      this.pluginContext.binding.post(new ScrollEvent(this, a, b, c, d));
   }

   @Override
   public final void onAttachedToWindow() {
      super.onAttachedToWindow();
      this.pluginContext.binding.getClass();
      if (Build.VERSION.SDK_INT >= 26) {
         // Walk up the view hierarchy to the nearest enclosing host view.
         ViewParent parent = this;
         HostView value;

         while (true) {
            // Reaching a null parent means no HostView encloses this view, and nothing is
            // attached.
            if (parent.getParent() == null) {
               value = null;
               break;
            }

            parent = parent.getParent();
            if (parent instanceof HostView) {
               value = (HostView) parent;
               break;
            }
         }

         if (value != null) {
            HostViewHelper.attach(value);
         }
      }
   }

   @Override
   public void setWebChromeClient(final WebChromeClient value) {
      super.setWebChromeClient(value);

      // The check comes after the super call, so a client of the wrong type has already been
      // installed on the WebView when the error is thrown.
      if (!(value instanceof SecureWebChromeClient)) {
         throw new AssertionError("Client must be a SecureWebChromeClient.");
      }

      SecureWebChromeClient client = (SecureWebChromeClient)value;
      client.webViewClient = this.webViewClient;
      this.chromeClient = client;
   }

   @Override
   public void setWebViewClient(final WebViewClient value) {
      super.setWebViewClient(value);
      this.webViewClient = value;
      // Dereferences chromeClient, so the field must be assigned before the first call. The
      // constructor does this.
      this.chromeClient.webViewClient = value;
   }

   public SecureWebView(final PlatformViewContext pluginContext) {
      super((Context)pluginContext.binding.context);
      this.pluginContext = pluginContext;

      // Both fields are set before either setter runs, because setWebViewClient reads
      // chromeClient.
      WebViewClient webViewClient$this = new WebViewClient();
      this.webViewClient = webViewClient$this;

      SecureWebChromeClient chromeClient$this = new SecureWebChromeClient();
      this.chromeClient = chromeClient$this;

      this.setWebViewClient(webViewClient$this);
      // Runs second, so the chrome client receives the web view client installed just before.
      this.setWebChromeClient(chromeClient$this);
    }

  public static final int DEFAULT_FLAG = 0;
}
