// Stand-in for flutter_secure_storage's AES storage ciphers.
package ciphers;

import android.content.Context;

public class StorageCipherImpl implements StorageCipher {
  public StorageCipherImpl(Context context, KeyCipher keyCipher, securestorage.StorageOptions options, int mode) throws Exception {
    throw new UnsupportedOperationException("secure storage is not available");
  }
}
