/*
 * Runs one sample at a time through a cascade of up to ten second-order filter sections. The
 * coefficients are shared by all channels, while each channel keeps its own two state values per
 * section. The input is scaled by gain before the first section, and each section's output feeds
 * the next. sectionCount must stay at ten or below, since the coefficient arrays hold ten entries.
 */
package app.audio;

public final class BiquadFilterBank {
    public final double[] b0 = new double[10];
    public final double[] b1 = new double[10];
    public final double[] b2 = new double[10];
    public final double[] a1 = new double[10];
    public final double[] a2 = new double[10];
    /**
     * State is stored in blocks of ten per channel, so 320 entries cover channels 0 to 31; for
     * example, channel 3, section 2 uses index 32.
     */
    public final double[] z1 = new double[320];
    public final double[] z2 = new double[320];
    public int sectionCount;
    public double gain = 1.0;

    // Runs one sample of a channel through the sections (transposed direct form II).
    public final double filterChannel(int channelIndex, double sample) {
        double current = sample * this.gain;
        int offset = channelIndex * 10;
        for (int i = 0; i < this.sectionCount; i++) {
            int j = offset + i;
            double output = (this.b0[i] * current) + this.z1[j];
            double newZ1 = (this.b1[i] * current) - (this.a1[i] * output);
            this.z1[j] = newZ1 + this.z2[j];
            this.z2[j] = (this.b2[i] * current) - (this.a2[i] * output);
            // Flushing state below 1e-30 to zero keeps a decaying filter from carrying ever
            // smaller values.
            if (Math.abs(this.z1[j]) < 1e-30) {
                this.z1[j] = 0.0;
            }
            if (Math.abs(this.z2[j]) < 1e-30) {
                this.z2[j] = 0.0;
            }
            current = output;
        }
        return current;
    }
}
