// Stand-in for flutter_secure_storage's migration/authentication callback.
package securestorage;

public interface MigrationCallback {
  void onSuccess(Object result);

  void onError(Exception error);
}
