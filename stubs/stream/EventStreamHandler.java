// Stand-in for an alias of the Flutter embedding's MethodChannel.MethodCallHandler (despite its name).
package stream;

public interface EventStreamHandler extends io.flutter.plugin.common.AliasHandler {
    void onMethodCall(call.MethodCall call, result.MethodResult result);
}
