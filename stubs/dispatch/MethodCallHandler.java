// Stand-in for an alias of the Flutter embedding's MethodChannel.MethodCallHandler.
package dispatch;

public interface MethodCallHandler extends io.flutter.plugin.common.AliasHandler {
    void onMethodCall(invocation.MethodCall call, reply.MethodResult result);
}
