// Stand-in for an alias of the Flutter embedding's MethodCall (one link of the chain whose last class the stand-in messenger builds).
package calls;

public class MethodCall extends invocation.MethodCall {
    public MethodCall(String method, Object arguments) {
        super(method, arguments);
    }

    /** The same obfuscated name also stands for CameraX's output-link FutureCallback (PluginHandler.linkOutput); as such it is only a callback token. */
    public MethodCall(Object node, Object edge, int kind) { super("linkOutput", null); }
}
