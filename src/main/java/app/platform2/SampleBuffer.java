/*
 * Pairs a short sample array with a fixed gain and a mutable count that starts at zero.
 */
package app.platform2;

public final class SampleBuffer {
    public final short[] samples;
    public final float gain;
    public int count;

    public SampleBuffer(short[] samples, float gain) {
        this.samples = samples;
        this.gain = gain;
    }
}
