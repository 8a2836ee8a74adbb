// Stand-in for CameraX video's AudioSettings (AutoValue).
package recording;

public class AudioSettings {
  public AudioSettings(int audioSource, int captureSampleRate, int encodeSampleRate, int channelCount, int audioFormat) {
  }
}
