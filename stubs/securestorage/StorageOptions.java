// Stand-in for flutter_secure_storage's options holder.
package securestorage;

public class StorageOptions {
  public boolean skipSave;
}
