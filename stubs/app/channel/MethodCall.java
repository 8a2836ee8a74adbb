// Stand-in for an alias of the Flutter embedding's MethodCall (one link of the chain whose last class the stand-in messenger builds).
package app.channel;

public class MethodCall extends io.flutter.plugin.common.MethodCall {
    public MethodCall(String method, Object arguments) {
        super(method, arguments);
    }
}
