// Stand-in for Tink's AndroidKeystoreAesGcm under a made-up name; hands on to tink-android.
package app.crypto2;

import com.google.crypto.tink.integration.android.AndroidKeystoreAesGcm;

public final class KeystoreAead {
    private final AndroidKeystoreAesGcm aead;

    public KeystoreAead(String keyAlias) throws java.security.GeneralSecurityException, java.io.IOException {
        this.aead = new AndroidKeystoreAesGcm(keyAlias);
    }

    public byte[] encrypt(byte[] plaintext, byte[] associatedData) throws java.security.GeneralSecurityException {
        return aead.encrypt(plaintext, associatedData);
    }

    public byte[] decrypt(byte[] ciphertext, byte[] associatedData) throws java.security.GeneralSecurityException {
        return aead.decrypt(ciphertext, associatedData);
    }
}
