// Stand-in for an alias of the Flutter embedding's BasicMessageChannel (the 5-argument constructor of the Kotlin default-arguments form).
package channels;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

public class MessageChannel extends BasicMessageChannel<Object> {
    /** taskQueue and the trailing Kotlin default-arguments mask are ignored. */
    public MessageChannel(BinaryMessenger messenger, String name, MessageCodec<Object> codec, Object taskQueue, int defaultsMask) {
        super(messenger, name, codec);
    }
}
