// Stand-in for the Flutter embedding's EventChannel (host side of an event stream).
package io.flutter.plugin.common;

import java.util.concurrent.atomic.AtomicReference;

public class EventChannel {
    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }

    /**
     * What the messenger keeps for an event channel: the registered stream handler and the sink of
     * the current subscription.
     */
    public static final class IncomingStreamRequestHandler {
        public final EventChannel channel;
        public final StreamHandler handler;
        public final AtomicReference<EventSink> activeSink = new AtomicReference<>(null);

        public IncomingStreamRequestHandler(EventChannel channel, StreamHandler handler) {
            this.channel = channel;
            this.handler = handler;
        }

        /** A new subscription: a previous one is cancelled first, then the handler gets the new sink. */
        public void onListen(Object arguments, EventSink sink) {
            EventSink previous = activeSink.getAndSet(sink);
            if (previous != null) {
                handler.onCancel(null);
            }
            try {
                handler.onListen(arguments, sink);
            } catch (RuntimeException e) {
                activeSink.set(null);
                sink.error("error", e.getMessage(), null);
            }
        }

        /** Returns false when there was no subscription to cancel. */
        public boolean onCancel(Object arguments) {
            EventSink previous = activeSink.getAndSet(null);
            if (previous == null) {
                return false;
            }
            try {
                handler.onCancel(arguments);
            } catch (RuntimeException e) {
                // Like the embedding: a failing cancel is logged; the stream is closed all the same.
                android.util.Log.e("EventChannel#" + channel.name, "Failed to close event stream", e);
            }
            return true;
        }
    }

    public final BinaryMessenger messenger;
    public final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new IncomingStreamRequestHandler(this, handler));
    }
}
