// Stands in for Play Core's TaskCompletionSource (obfuscated name g3.c_2): field a is its task.
package g3;

public final class c_2 {
  public final f_2 a = new f_2();
}
