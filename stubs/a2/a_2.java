// Stand-in for a CameraX internal (obfuscated name) that DispatchTask.kt reads; no behaviour.
package a2;

import java.util.List;

public class a_2 {
  public Object w;

  public void e(List<x.r_2> cameras, Throwable error) {}
}
