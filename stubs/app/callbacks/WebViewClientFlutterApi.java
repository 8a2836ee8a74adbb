// Stand-in for webview_flutter_android's pigeon WebViewClient Flutter API, which holds the plugin's registrar.
package app.callbacks;

import plugins.PluginHandler;

public class WebViewClientFlutterApi {
    public final PluginHandler pluginHandler;

    public WebViewClientFlutterApi(PluginHandler pluginHandler) {
        this.pluginHandler = pluginHandler;
    }
}
