// Stand-in for CameraX video's AudioSpec (AutoValue).
package encoding;

import android.util.Range;

public class AudioSpec {
  /**
   * Discards every argument. CameraX's AudioSpec keeps each one and returns it from its getters.
   */
  public AudioSpec(Range bitrate, Integer sourceFormat, Integer source, Range sampleRate, Integer channelCount) {
  }
}
