// Stand-in for a record-plugin recorder internal (obfuscated name) that DispatchTask.kt kind 4 drives; no behaviour.
package s4;

import android.util.Pair;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

public class f_2 {
  public Object a;
  public Events b;
  public final AtomicBoolean d = new AtomicBoolean();
  public final Semaphore e = new Semaphore(0);
  public Object g;
  public m4.d_2 h;
  public q4.a_2 i;

  public boolean a() { return false; }

  public void c(Exception error) {}

  public void d() {}

  public EncoderFactory e() { return null; }

  public void f() {}

  /** Makes the encoder and its format (first, second) for a config. */
  public interface EncoderFactory {
    Pair<Object, Object> e(Object config, f_2 recorder);
  }

  public static class Events {
    public StateListener a;
  }

  public interface StateListener {
    void a(m4.f_2 state);
  }
}
