// Stand-in for an alias of the Flutter embedding's EventChannel.StreamHandler and of MethodChannel.MethodCallHandler (shapes: onListen, onCancel, onMethodCall).
package app.channel;

public interface MethodCallHandler extends io.flutter.plugin.common.AliasHandler {
    default void onListen(Object arguments, app.channel.EventSink events) {
    }

    default void onMethodCall(app.call.MethodCall call, app.result.MethodResult result) {
    }
}
