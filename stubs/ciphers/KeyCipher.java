// Stand-in for flutter_secure_storage's KeyCipher.
package ciphers;

public interface KeyCipher {
}
