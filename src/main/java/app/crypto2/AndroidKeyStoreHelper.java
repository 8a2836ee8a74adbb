package app.crypto2;

import android.security.keystore.KeyProperties;

import app.widget.a5_2;

import com.google.crypto.tink.subtle.Validators;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.Arrays;

import z3.F_2;

/**
 * A helper class for interacting with Android Keystore.
 */
public final class AndroidKeyStoreHelper
{
    
    /**
     * A lock for creating and loading the master keys.
     */
    public static final Object LOCK = new Object();
    
    /**
     * Creates the key for the given URI unless the Android Keystore already holds it.
     *
     * @param masterKeyUri the master key URI
     * @return whether a new key was created
     */
    public static boolean createKeyIfAbsent(String masterKeyUri) throws GeneralSecurityException
    {
        // Holding LOCK across the alias check and key generation keeps two callers with the same
        // URI from both finding the alias absent and both generating a key.
        synchronized (LOCK)
        {
            final String androidKeystoreAlias = Validators.validateKmsKeyUriAndRemovePrefix("android-keystore://", masterKeyUri);
            final KeyStore keyStore;
            try
            {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                // The Android Keystore must be loaded before it can be queried; the IOException is
                // rewrapped so callers only handle GeneralSecurityException.
                keyStore.load(null);
            } catch (IOException e)
            {
                throw new GeneralSecurityException(e);
            }
            
            if (!keyStore.containsAlias(androidKeystoreAlias))
            {
                // Generate a master key.
                a5_2.a(androidKeystoreAlias);
            }
            else
                return false;
        }
        // Reached only after a key was generated; an existing alias returns false inside the lock.
        return true;
    }
    
    /**
     * Hands out the cipher only after a round trip: the value from F_2.a(10) is encrypted with
     * empty associated data and decrypted again, and any mismatch throws KeyStoreException instead
     * of returning a cipher that gives wrong results.
     */
    public final KeystoreAead getAeadCipher(String masterKeyUri) throws GeneralSecurityException
    {
        try
        {
            // keeps the IOException handler below reachable
            if (false)
            {
                throw (IOException) null;
            }
            synchronized (LOCK)
            {
                final String androidKeystoreAlias = Validators.validateKmsKeyUriAndRemovePrefix("android-keystore://", masterKeyUri);
                final KeystoreAead aeadCipher = new KeystoreAead(androidKeystoreAlias);
                byte[] output = F_2.a(10);
                byte[] data = new byte[]{};
                byte[] ciphertext = aeadCipher.encrypt(output, data);
                byte[] newOutput = aeadCipher.decrypt(ciphertext, data);
                if (!Arrays.equals(output, newOutput))
                {
                    throw new KeyStoreException(
                            "cannot use Android Keystore: encryption/decryption of non-empty message"
                                    + " and empty aad returns an incorrect result");
                }
                return aeadCipher;
            }
        } catch (IOException e)
        {
            throw new GeneralSecurityException(e);
        }
    }
}
