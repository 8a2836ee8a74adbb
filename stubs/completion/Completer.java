// Stand-in for kotlinx.coroutines' CompletableDeferred as flutter_secure_storage uses it.
package completion;

public class Completer {
  public volatile boolean completed;
  public volatile Object value;

  public void complete(Object value) {
    // Each call replaces the value. CompletableDeferred keeps the first value and returns false on
    // later calls.
    this.value = value;
    this.completed = true;
  }
}
