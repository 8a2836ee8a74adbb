// Stand-in for an alias of the Flutter embedding's EventChannel.EventSink (b = success, a = error; app code implements it, so the real methods bridge to the short ones).
package N4;

public interface g_2 extends io.flutter.plugin.common.EventChannel.EventSink {
    void b(Object event);

    void a(String errorCode, String errorMessage, Object errorDetails);

    @Override
    default void success(Object event) {
        b(event);
    }

    @Override
    default void error(String errorCode, String errorMessage, Object errorDetails) {
        a(errorCode, errorMessage, errorDetails);
    }

    @Override
    default void endOfStream() {
    }
}
