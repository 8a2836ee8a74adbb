// Stand-in for an alias of the Flutter embedding's EventChannel.EventSink.
package app.channel;

public interface EventSink2 extends io.flutter.plugin.common.EventChannel.EventSink {
}
