// Stand-in for a CameraX internal (obfuscated name, the camera repository) that DispatchTask.kt kind 19 clears; no behaviour.
package app.tasks;

import java.util.HashMap;
import java.util.HashSet;

public class p_2 {
  public Registry b;
  public Closer j;

  /** The repository's registry: a lock, four collections and a counter. */
  public static class Registry {
    public final Object a = new Object();
    public final HashMap<Object, Object> c = new HashMap<>();
    public final HashMap<Object, Object> d = new HashMap<>();
    public final HashSet<Object> e = new HashSet<>();
    public final HashMap<Object, Object> f = new HashMap<>();
    public int g;
  }

  public interface Closer {
    void d();
  }
}
