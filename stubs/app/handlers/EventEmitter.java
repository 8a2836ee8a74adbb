// Stand-in for an alias of the Flutter embedding's EventChannel.EventSink.
package app.handlers;

public interface EventEmitter extends io.flutter.plugin.common.EventChannel.EventSink {
}
