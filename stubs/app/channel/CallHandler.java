// Stand-in for an alias of the Flutter embedding's MethodChannel.MethodCallHandler (onCall = onMethodCall).
package app.channel;

public interface CallHandler extends io.flutter.plugin.common.AliasHandler {
    void onCall(app.call.ChannelCall call, app.result.MethodResult result);
}
