// Stand-in for an alias of the Flutter embedding's MethodChannel.Result (a = success, b = error, c = notImplemented).
package T4;

public interface o_2 extends io.flutter.plugin.common.MethodChannel.Result {
    default void a(Object result) {
        success(result);
    }

    default void b(String errorCode, String errorMessage, Object errorDetails) {
        error(errorCode, errorMessage, errorDetails);
    }

    default void c() {
        notImplemented();
    }
}
