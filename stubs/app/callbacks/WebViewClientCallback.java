// Stand-in for webview_flutter_android's native WebViewClient proxy, which holds its pigeon Flutter API.
package app.callbacks;

public class WebViewClientCallback {
    public final WebViewClientFlutterApi flutterApi;

    public WebViewClientCallback(WebViewClientFlutterApi flutterApi) {
        this.flutterApi = flutterApi;
    }
}
