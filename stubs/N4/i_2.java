// Stand-in for an alias of the Flutter embedding's EventChannel.StreamHandler (t = onListen, r = onCancel).
package N4;

public interface i_2 extends io.flutter.plugin.common.AliasHandler {
    void t(Object arguments, N4.h events);

    void r(Object arguments);
}
