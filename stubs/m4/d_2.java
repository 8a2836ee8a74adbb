// Stand-in for a record-plugin PCM reader (obfuscated name) that DispatchTask.kt creates and reads; no behaviour.
package m4;

import android.media.MediaFormat;

public class d_2 {
  public d_2(Object config, MediaFormat format) {}

  public void d() {}

  public byte[] a() { return new byte[0]; }
}
