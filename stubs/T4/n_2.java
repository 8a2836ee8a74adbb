// Stand-in for an alias of the Flutter embedding's MethodChannel.MethodCallHandler (z = onMethodCall).
package T4;

public interface n_2 extends io.flutter.plugin.common.AliasHandler {
    void z(R0.A_2 call, S4.i result);
}
