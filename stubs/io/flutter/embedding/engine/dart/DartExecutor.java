// Stand-in for the Flutter embedding's DartExecutor (the engine's messenger; here the runner plays the Dart side).
package io.flutter.embedding.engine.dart;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Keeps, per channel name, the handler that host code registered (method call handler, stream
 * handler or message handler) and passes Java objects both ways. The runner calls the
 * {@code ...FromDart} methods; host-to-Dart traffic goes to the {@link DartSide}.
 */
public class DartExecutor implements BinaryMessenger {

    /** The Dart side as the runner plays it: receives host-to-Dart method calls and messages. */
    public interface DartSide {
        void onInvoke(String channel, String method, Object arguments, MethodChannel.Result reply);

        void onMessage(String channel, Object message, BasicMessageChannel.Reply<Object> reply);
    }

    private final Map<String, Object> handlers = Collections.synchronizedMap(new LinkedHashMap<>());
    private volatile DartSide dartSide;
    private final java.util.List<Runnable> early = new java.util.ArrayList<>();

    // ---- host API for the runner ----

    /** Dart calls a method on a method channel; the registered handler answers through reply. */
    public void invokeFromDart(String channel, String method, Object arguments, MethodChannel.Result reply) {
        Object registered = handlers.get(channel);
        if (!(registered instanceof MethodChannel.IncomingMethodCallHandler)) {
            reply.notImplemented();
            return;
        }
        DartReply result = new DartReply(reply);
        try {
            ((MethodChannel.IncomingMethodCallHandler) registered).handler.onMethodCall(new MethodCall(method, arguments), result);
        } catch (RuntimeException e) {
            // Like the embedding: an exception escaping the handler answers the call with an error.
            if (!result.isSubmitted()) {
                result.error("error", e.getMessage(), null);
            }
        } catch (Exception e) {
            // Like the embedding's messenger: a checked exception thrown past the channel is logged and
            // the call gets an empty reply, which Dart reports as a missing implementation.
            android.util.Log.e("DartMessenger", "Uncaught exception in binary message listener", e);
            if (!result.isSubmitted()) {
                result.notImplemented();
            }
        }
    }

    /** Dart listens on an event channel; events, errors and the end of the stream go to dartSink. */
    public void listenFromDart(String channel, Object arguments, EventChannel.EventSink dartSink) {
        Object registered = handlers.get(channel);
        if (!(registered instanceof EventChannel.IncomingStreamRequestHandler)) {
            dartSink.error("notImplemented", "No stream handler on " + channel, null);
            return;
        }
        EventChannel.IncomingStreamRequestHandler request = (EventChannel.IncomingStreamRequestHandler) registered;
        request.onListen(arguments, new N4.h(request, dartSink));
    }

    /** Dart cancels its subscription on an event channel. */
    public void cancelFromDart(String channel, Object arguments) {
        Object registered = handlers.get(channel);
        if (registered instanceof EventChannel.IncomingStreamRequestHandler) {
            ((EventChannel.IncomingStreamRequestHandler) registered).onCancel(arguments);
        }
    }

    /** The engine is going away: every open stream loses its subscription, and later events are dropped. */
    public void detachStreams() {
        synchronized (handlers) {
            for (Object registered : handlers.values()) {
                if (registered instanceof EventChannel.IncomingStreamRequestHandler) {
                    ((EventChannel.IncomingStreamRequestHandler) registered).activeSink.set(null);
                }
            }
        }
    }

    public void setDartSide(DartSide side) {
        this.dartSide = side;
        java.util.List<Runnable> waiting = new java.util.ArrayList<>(early);
        early.clear();
        for (Runnable call : waiting) {
            call.run();
        }
    }

    // ---- BinaryMessenger ----

    @Override
    public void setMessageHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void invokeOnDart(String channel, String method, Object arguments, MethodChannel.Result callback) {
        DartSide side = dartSide;
        if (side == null) {
            // Like the engine's channel buffers: calls made before the Dart side is there wait for it.
            early.add(() -> invokeOnDart(channel, method, arguments, callback));
            return;
        }
        side.onInvoke(channel, method, arguments, callback != null ? callback : new MethodChannel.Result() {
            @Override
            public void success(Object result) {
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
            }

            @Override
            public void notImplemented() {
            }
        });
    }

    @Override
    public void sendToDart(String channel, Object message, BasicMessageChannel.Reply<Object> reply) {
        DartSide side = dartSide;
        BasicMessageChannel.Reply<Object> answer = reply != null ? reply : ignored -> { };
        if (side == null) {
            answer.reply(null);
            return;
        }
        side.onMessage(channel, message, answer);
    }
}
