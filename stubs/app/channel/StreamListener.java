// Stand-in for an alias of the Flutter embedding's EventChannel.StreamHandler.
package app.channel;

public interface StreamListener extends io.flutter.plugin.common.AliasHandler {
    void onListen(Object arguments, app.channel.EventEmitter events);
}
