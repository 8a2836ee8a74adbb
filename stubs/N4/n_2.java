// Stand-in for an alias of the Flutter embedding's MethodChannel.MethodCallHandler (h = onMethodCall).
package N4;

public interface n_2 extends io.flutter.plugin.common.AliasHandler {
    void h(N2.A_2 call, M4.j_2 result);
}
