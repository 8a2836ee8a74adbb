// Stand-in for the webview_flutter plugin's WebViewClient proxy under a made-up name (CallbackTask kinds 0 and 1, which nothing builds); members only, no behaviour.
package app.platform;

public class WebViewClientWrapper {
    public PlatformViewContext api;
}
