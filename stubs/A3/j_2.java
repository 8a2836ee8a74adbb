// Stand-in for an alias of the Flutter embedding's MethodChannel (Q = setMethodCallHandler, H = invokeMethod) that also serves the BasicMessageChannel shape (5-argument constructor, P = setMessageHandler).
package A3;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodChannel;

public class j_2 extends MethodChannel {
    public final MessageCodec<?> codec;

    public j_2(BinaryMessenger messenger, String name) {
        super(messenger, name);
        this.codec = null;
    }

    /** The BasicMessageChannel shape; taskQueue and the trailing Kotlin default-arguments mask are ignored. */
    public j_2(BinaryMessenger messenger, String name, MessageCodec<?> codec, Object taskQueue, int defaultsMask) {
        super(messenger, name);
        this.codec = codec;
    }

    public final void Q(MethodChannel.MethodCallHandler handler) {
        setMethodCallHandler(handler);
    }

    public final void H(String method, Object arguments, MethodChannel.Result callback) {
        invokeMethod(method, arguments, callback);
    }

    public final void P(BasicMessageChannel.MessageHandler<Object> handler) {
        messenger.setMessageHandler(name, handler == null ? null : new BasicMessageChannel.IncomingMessageHandler(handler));
    }
}
