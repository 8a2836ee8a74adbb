// Stand-in for an alias of the Flutter embedding's MethodChannel.MethodCallHandler.
package app.handler;

public interface MethodCallHandler2 extends io.flutter.plugin.common.AliasHandler {
    void onMethodCall(app.channel.MethodCall call, app.result.MethodResult result);
}
