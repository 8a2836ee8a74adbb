// Stand-in for a lifecycle-listener internal (obfuscated name) whose b(owner) DispatchTask.kt calls; no behaviour.
package D;

public interface p0_2 {
  void b(Object owner);
}
