// Stand-in for an alias of the Flutter embedding's EventChannel.StreamHandler.
package channel;

public interface StreamHandler extends io.flutter.plugin.common.AliasHandler {
    void onListen(Object arguments, channel.EventSink events);
}
