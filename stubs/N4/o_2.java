// Stand-in for an alias of the Flutter embedding's MethodChannel.Result (b = success, a = error, c = notImplemented).
package N4;

public interface o_2 extends io.flutter.plugin.common.MethodChannel.Result {
    default void b(Object result) {
        success(result);
    }

    default void a(String errorCode, String errorMessage, Object errorDetails) {
        error(errorCode, errorMessage, errorDetails);
    }

    default void c() {
        notImplemented();
    }
}
