// Stand-in for flutter_secure_storage's FlutterSecureStorage.
package securestorage;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.HashMap;

public class SecureStorage {
  public Context context;
  public Object preferences;
  public ciphers.StorageCipher storageCipher;
  public plugins.PluginHandler cipherFactory;

  /**
   * migrate and writeAll always throw, and deleteLegacy removes nothing, unlike the plugin.
   */
  public void migrate(encryptedprefs.EncryptedPreferences from, SharedPreferences to, ciphers.StorageCipher cipher) throws Exception {
    throw new UnsupportedOperationException("secure storage is not available");
  }

  public static void deleteLegacy(prefs.ListBuilder preferences) {
  }

  public static void writeAll(HashMap values, SharedPreferences preferences, ciphers.StorageCipher cipher) throws Exception {
    throw new UnsupportedOperationException("secure storage is not available");
  }
}
