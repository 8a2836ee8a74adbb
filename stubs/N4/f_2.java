// Stand-in for an alias of the Flutter embedding's BinaryMessenger (d = setMessageHandler).
package N4;

public interface f_2 extends io.flutter.plugin.common.BinaryMessenger {
    default void d(String channel, Object handler) {
        setMessageHandler(channel, handler);
    }
}
