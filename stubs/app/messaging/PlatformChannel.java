// Stand-in for an alias of the Flutter embedding's MethodChannel.
package app.messaging;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public class PlatformChannel extends MethodChannel {
    public PlatformChannel(BinaryMessenger messenger, String name) {
        super(messenger, name);
    }
}
