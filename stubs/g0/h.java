// Stand-in for a completer internal (obfuscated name) that DispatchTask.kt completes (b) or fails (c); no behaviour.
package g0;

public class h {
  public boolean b(Object value) { return false; }

  public boolean c(Throwable error) { return false; }
}
