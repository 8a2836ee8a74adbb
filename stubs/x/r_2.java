// Stand-in for a CameraX internal (obfuscated name) that DispatchTask.kt reads; no behaviour.
package x;

import java.util.List;

public class r_2 {
  public r_2(List<String> cameraIds, Object extra) {}
}
