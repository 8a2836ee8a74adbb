// Stand-in for the Flutter embedding's BasicMessageChannel (messages passed as Java objects, the codec is kept but not used).
package io.flutter.plugin.common;

public class BasicMessageChannel<T> {
    public interface Reply<T> {
        void reply(T reply);
    }

    public interface MessageHandler<T> {
        void onMessage(T message, Reply<T> reply);
    }

    /** What the messenger keeps for a basic message channel: the handler the host code registered. */
    public static final class IncomingMessageHandler {
        public final MessageHandler<Object> handler;

        public IncomingMessageHandler(MessageHandler<Object> handler) {
            this.handler = handler;
        }
    }

    public final BinaryMessenger messenger;
    public final String name;
    public final MessageCodec<T> codec;

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    @SuppressWarnings("unchecked")
    public void send(T message, Reply<T> callback) {
        messenger.sendToDart(name, message, (Reply<Object>) (Reply<?>) callback);
    }

    @SuppressWarnings("unchecked")
    public void setMessageHandler(MessageHandler<T> handler) {
        messenger.setMessageHandler(name,
                handler == null ? null : new IncomingMessageHandler((MessageHandler<Object>) (MessageHandler<?>) handler));
    }
}
