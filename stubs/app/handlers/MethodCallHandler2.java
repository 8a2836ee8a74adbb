// Stand-in for an alias of the Flutter embedding's MethodChannel.MethodCallHandler.
package app.handlers;

public interface MethodCallHandler2 extends io.flutter.plugin.common.AliasHandler {
    void onMethodCall(app.calls.ChannelCall call, app.results.MethodResult result);
}
