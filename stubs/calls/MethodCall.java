// Stand-in for an alias of the Flutter embedding's MethodCall; kept for its other meaning below (the only one code still uses).
package calls;

public class MethodCall extends io.flutter.plugin.common.MethodCall {
    public MethodCall(String method, Object arguments) {
        super(method, arguments);
    }

    /** The same obfuscated name also stands for CameraX's output-link FutureCallback (PluginHandler.linkOutput); as such it is only a callback token. */
    public MethodCall(Object node, Object edge, int kind) { super("linkOutput", null); }
}
