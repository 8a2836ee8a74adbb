// Stand-in for androidx.security's EncryptedSharedPreferences.
package encryptedprefs;

public class EncryptedPreferences {
}
