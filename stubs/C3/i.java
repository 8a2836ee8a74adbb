// Stand-in for an alias of the Flutter embedding's MethodChannel (f0 = setMethodCallHandler).
package C3;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public class i extends MethodChannel {
    public i(BinaryMessenger messenger, String name) {
        super(messenger, name);
    }

    public final void f0(MethodChannel.MethodCallHandler handler) {
        setMethodCallHandler(handler);
    }
}
