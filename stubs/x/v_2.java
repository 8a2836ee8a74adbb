// Stand-in for a CameraX internal (obfuscated name) that DispatchTask.kt reads; no behaviour.
package x;

import android.os.HandlerThread;

public class v_2 {
  public Object d;
  public HandlerThread f;
  public app.tasks.p_2 g;
}
