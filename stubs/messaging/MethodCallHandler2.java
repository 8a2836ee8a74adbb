// Stand-in for an alias of the Flutter embedding's MethodChannel.MethodCallHandler.
package messaging;

public interface MethodCallHandler2 extends io.flutter.plugin.common.AliasHandler {
    void onMethodCall(calls.MethodCall call, results.MethodResult result);
}
