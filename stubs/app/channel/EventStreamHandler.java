// Stand-in for an alias of the Flutter embedding's EventChannel.StreamHandler.
package app.channel;

public interface EventStreamHandler extends io.flutter.plugin.common.AliasHandler {
    default void onListen(Object arguments, app.channel.EventSink2 events) {
    }
}
