// Stand-in for a CameraX internal (obfuscated name) that DispatchTask.kt reads; no behaviour.
package x;

public interface q0_2 {
  void a();
}
