// Stand-in for flutter_secure_storage's StorageCipherAlgorithm.
package ciphers;

public enum StorageAlgorithm {
  AES_CBC_PKCS7Padding(1),
  AES_GCM_NoPadding(23);

  public final int minSdk;
  public final Object implementation = null;

  StorageAlgorithm(int minSdk) {
    this.minSdk = minSdk;
  }
}
