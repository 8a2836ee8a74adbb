// Stand-in for an alias of the Flutter embedding's EventChannel under an obfuscated name (O(handler) = setStreamHandler); the same name is media3's DefaultAudioProcessorChain (processor-array constructor).
package android.support.v4.media.session;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

public class t_2 extends EventChannel {
    /** The processors of the chain, in order, when this is media3's processor chain. */
    public final L0.o_2[] audioProcessors;

    public t_2(BinaryMessenger messenger, String name) {
        super(messenger, name);
        this.audioProcessors = null;
    }

    /** media3's DefaultAudioProcessorChain: no channel, only the processors. */
    public t_2(L0.o_2[] audioProcessors) {
        super(null, null);
        this.audioProcessors = audioProcessors;
    }

    public void O(EventChannel.StreamHandler handler) {
        setStreamHandler(handler);
    }
}
