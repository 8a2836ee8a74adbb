// Stand-in for an alias of the Flutter embedding's MethodChannel.Result (it is also an app.handlers.ResultSink, as the callers pass it where those are declared).
package channel;

public interface MethodResult extends io.flutter.plugin.common.MethodChannel.Result, app.handlers.ResultSink {
}
