// Stand-in for a record-plugin encoder (obfuscated name) that DispatchTask.kt starts and feeds; no behaviour.
package q4;

public interface a_2 {
  void a();

  void encode(byte[] data);
}
