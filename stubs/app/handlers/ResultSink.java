// Stand-in for an alias of the Flutter embedding's MethodChannel.Result.
package app.handlers;

public interface ResultSink extends io.flutter.plugin.common.MethodChannel.Result {
}
