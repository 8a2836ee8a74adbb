// Stand-in for the webview_flutter plugin's Flutter API holder under a made-up name (CallbackTask kinds 0 and 1, which nothing builds); members only, no behaviour.
package app.platform;

public class PlatformViewContext {
    public pigeon.PigeonHost host;
}
