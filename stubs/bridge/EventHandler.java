// Stand-in for an alias of the Flutter embedding's EventChannel.EventSink (send = success, sendError = error).
package bridge;

public interface EventHandler extends io.flutter.plugin.common.EventChannel.EventSink {
    default void send(Object event) {
        success(event);
    }

    default void sendError(String errorCode, String errorMessage, Object errorDetails) {
        error(errorCode, errorMessage, errorDetails);
    }
}
