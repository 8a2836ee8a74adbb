// Stand-in for a record-plugin encoder internal (obfuscated name) that DispatchTask.kt feeds; no behaviour.
package q4;

import java.util.ArrayDeque;

public class f_2 {
  public boolean H;
  public int B;
  public final ArrayDeque<e_2> y = new ArrayDeque<>();

  public void d() {}
}
