// Stand-in for an alias of the Flutter embedding's MethodChannel.MethodCallHandler and of EventChannel.StreamHandler (shapes: onMethodCall; attach = onListen, detach = onCancel).
package channel;

public interface MethodCallHandler extends io.flutter.plugin.common.AliasHandler {
    default void onMethodCall(invocation.MethodCall call, reply.MethodResult result) {
    }

    default void attach(Object arguments, channel.EventSink events) {
    }

    default void detach(Object arguments) {
    }
}
