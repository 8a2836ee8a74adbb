// Stand-in for an alias of the Flutter embedding's MethodCall (one link of the chain whose last class the stand-in messenger builds).
package app.call;

public class ChannelCall extends app.call.MethodCall {
    public ChannelCall(String method, Object arguments) {
        super(method, arguments);
    }
}
