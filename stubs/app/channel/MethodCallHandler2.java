// Stand-in for an alias of the Flutter embedding's MethodChannel.MethodCallHandler (two shapes: handleCall and onMethodCall).
package app.channel;

public interface MethodCallHandler2 extends io.flutter.plugin.common.AliasHandler {
    default void handleCall(app.call.ChannelCall call, app.reply.MethodResult result) {
    }

    default void onMethodCall(app.channel.MethodCall call, app.channel.MethodResult result) {
    }
}
