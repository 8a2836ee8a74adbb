// Stand-in for a CameraX internal executor (obfuscated name) that DispatchTask.kt shuts down; no behaviour.
package x;

import java.util.concurrent.ExecutorService;

public class p_2 {
  public final Object q = new Object();
  public ExecutorService r;
}
