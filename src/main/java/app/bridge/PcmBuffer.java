/*
 * Holds 16-bit PCM samples, a gain factor and a read position that starts at zero.
 */
package app.bridge;

public final class PcmBuffer {

  public final short[] samples;

  public final float gain;

  public int position;

  public PcmBuffer(short[] samples, float gain) {
    this.samples = samples;
    this.gain = gain;
  }
}
