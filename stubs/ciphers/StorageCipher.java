// Stand-in for flutter_secure_storage's StorageCipher.
package ciphers;

public interface StorageCipher {
}
