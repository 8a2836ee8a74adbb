// Stand-in for a sound mixer internal (made-up name) whose state DispatchTask.kt kind 7 reads; no behaviour.
package audio;

import java.util.ArrayList;

public class MixerOutput {
  public final Object lock = new Object();
  public boolean closed;
  public final ArrayList<Sound> sounds = new ArrayList<>();

  public static class Sound {
    public short[] samples;
    public int position;
    public float volume;
  }
}
