// Stands in for Play Core's OnCompleteListener (obfuscated name g3.a_2).
package g3;

public interface a_2 {
  void q(f_2 task);
}
