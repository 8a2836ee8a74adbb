// Stand-in for an alias of the Flutter embedding's EventChannel.StreamHandler (g = onListen, r = onCancel).
package T4;

public interface i extends io.flutter.plugin.common.AliasHandler {
    void g(Object arguments, T4.h_2 events);

    void r(Object arguments);
}
