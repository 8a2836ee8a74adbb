// Stand-in for an alias of the Flutter embedding's MethodChannel (setHandler = setMethodCallHandler, invoke = invokeMethod).
package bridge;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public class ChannelBridge extends MethodChannel implements ciphers.StorageCipher {
    public ChannelBridge(BinaryMessenger messenger, String name) {
        super(messenger, name);
    }

    /** The same obfuscated name also stands for flutter_secure_storage's biometric storage cipher and its reply. */
    public ChannelBridge(android.content.Context context, javax.crypto.Cipher cipher, securestorage.StorageOptions options) {
        super(null, "flutter_secure_storage");
    }

    public void success(Object result) {
    }

    public void error(Exception error) {
    }

    public final void setHandler(MethodChannel.MethodCallHandler handler) {
        setMethodCallHandler(handler);
    }

    public final void invoke(String method, Object arguments, messaging.ReplyCallback callback) {
        invokeMethod(method, arguments, callback);
    }
}
