// Stand-in for an alias of the Flutter embedding's MethodChannel; kept for its other meaning below (the only one code still uses).
package bridge;

import io.flutter.plugin.common.MethodChannel;

public class ChannelBridge extends MethodChannel implements ciphers.StorageCipher {
    /** The same obfuscated name also stands for flutter_secure_storage's biometric storage cipher and its reply. */
    public ChannelBridge(android.content.Context context, javax.crypto.Cipher cipher, securestorage.StorageOptions options) {
        super(null, "flutter_secure_storage");
    }

    public void success(Object result) {
    }

    public void error(Exception error) {
    }
}
