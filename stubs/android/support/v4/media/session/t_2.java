// Stand-in for an alias of the Flutter embedding's EventChannel under an obfuscated name (O(handler) = setStreamHandler).
package android.support.v4.media.session;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

public class t_2 extends EventChannel {
    public t_2(BinaryMessenger messenger, String name) {
        super(messenger, name);
    }

    public void O(EventChannel.StreamHandler handler) {
        setStreamHandler(handler);
    }
}
