// Stand-in for flutter_secure_storage's biometric (authentication-bound) key cipher.
package ciphers;

public interface AuthKeyCipher extends KeyCipher {
}
