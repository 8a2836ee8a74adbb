// Stand-in for an alias of the Flutter embedding's EventChannel.EventSink (a = success, b = error; it is also a bridge.EventSink, as a caller passes it where that is declared).
package T4;

public interface h_2 extends bridge.EventSink {
    default void a(Object event) {
        success(event);
    }

    default void b(String errorCode, String errorMessage, Object errorDetails) {
        error(errorCode, errorMessage, errorDetails);
    }
}
