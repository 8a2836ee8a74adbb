// Stand-in for a CameraX internal exception (obfuscated name) that DispatchTask.kt creates; no behaviour.
package x;

public class t_2 extends Exception {
  public t_2(Throwable cause) {
    super(cause);
  }
}
