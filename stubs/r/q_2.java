// Stand-in for a CameraX internal (obfuscated name) that DispatchTask.kt reads; no behaviour.
package r;

public class q_2 {
  public String[] c() throws a_2 { return new String[0]; }
}
