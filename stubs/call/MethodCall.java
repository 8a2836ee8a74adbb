// Stand-in for an alias of the Flutter embedding's MethodCall (the last link of the chain of MethodCall aliases: the call object the stand-in messenger builds).
package call;

public class MethodCall extends calls.MethodCall {
    public MethodCall(String method, Object arguments) {
        super(method, arguments);
    }
}
