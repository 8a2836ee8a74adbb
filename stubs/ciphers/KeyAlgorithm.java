// Stand-in for flutter_secure_storage's KeyCipherAlgorithm.
package ciphers;

import android.content.Context;

public enum KeyAlgorithm {
  RSA_ECB_PKCS1Padding(1),
  AES_GCM_NoPadding(23);

  public interface Factory {
    KeyCipher create(Context context, securestorage.StorageOptions options) throws Exception;
  }

  public final int minSdk;
  public final Factory factory = (context, options) -> {
    throw new UnsupportedOperationException("secure storage is not available");
  };

  KeyAlgorithm(int minSdk) {
    this.minSdk = minSdk;
  }
}
