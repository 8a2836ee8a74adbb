// Stand-in for an alias of the Flutter embedding's MethodChannel.Result (it is also an app.handlers.ResultSink, as the callers pass it where those are declared).
package reply;

public interface ResultCallback extends io.flutter.plugin.common.MethodChannel.Result, app.handlers.ResultSink {
}
