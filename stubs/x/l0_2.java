// Stand-in for a CameraX internal (obfuscated name) that DispatchTask.kt reads; no behaviour.
package x;

public interface l0_2 {
  void a(x0_2 value);
}
