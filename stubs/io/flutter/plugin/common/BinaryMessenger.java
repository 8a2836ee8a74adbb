// Stand-in for the Flutter embedding's BinaryMessenger (passes Java objects per channel name; no byte encoding).
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /**
     * Registers the incoming handler of a channel: a {@link MethodChannel.IncomingMethodCallHandler},
     * an {@link EventChannel.IncomingStreamRequestHandler} or a
     * {@link BasicMessageChannel.IncomingMessageHandler}; null removes every handler of the channel.
     */
    void setMessageHandler(String channel, Object handler);

    /** Host to Dart: a method call on a method channel; callback may be null. */
    void invokeOnDart(String channel, String method, Object arguments, MethodChannel.Result callback);

    /** Host to Dart: a message on a basic message channel; reply may be null. */
    void sendToDart(String channel, Object message, BasicMessageChannel.Reply<Object> reply);
}
