// Stand-in for an alias of the Flutter embedding's MethodChannel.Result (it is also an S4.i and an app.handlers.ResultSink, as the callers pass it where those are declared).
package result;

public interface MethodResult extends S4.i, app.handlers.ResultSink {
    @Override
    default void c() {
        notImplemented();
    }
}
