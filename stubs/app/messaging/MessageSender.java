// Stand-in for a plugin's holder of the sink that (code, message, details) errors are forwarded to.
package app.messaging;

public class MessageSender {
    public interface Channel {
        void send(String code, String message, Object details);
    }

    public final Channel channel;

    public MessageSender(Channel channel) {
        this.channel = channel;
    }
}
