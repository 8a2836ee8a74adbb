/*
 * Holds coefficients for up to ten filter sections plus separate delay state for each of up to 32
 * channels. process runs one sample through the first `sections` sections in series. The caller
 * sets `sections`, the coefficient arrays and `gain` before calling it. The state of a section for
 * a channel sits at index channel * 10 + section.
 */
package audio.eq;

/** A single cascade of up to 10 peaking biquads. */
public final class BiquadCascade
{
    public final double[] b0 = new double[10];
    public final double[] b1 = new double[10];
    public final double[] b2 = new double[10];
    public final double[] a1 = new double[10];
    public final double[] a2 = new double[10];
    public final double[] state1 = new double[32 * 10];
    public final double[] state2 = new double[32 * 10];
    public int sections;
    public double gain = 1.0;

    /**
     * Each section uses transposed direct form II: the output is b0 times the input plus the first
     * state, then both states are advanced from the same input and output. Passing the result on
     * as the next section's input chains the sections.
     */
    public double process(int channel, double input) {
        double sample = input * gain;
        int base = channel * 10;
        for (int section = 0; section < sections; ++section) {
            double output = b0[section] * sample + state1[base + section];
            state1[base + section] = b1[section] * sample
                - a1[section] * output + state2[base + section];
            state2[base + section] = b2[section] * sample - a2[section] * output;
            // Tiny state values are set to exactly zero, so a silent input lets the filter settle
            // at zero instead of leaving ever-smaller leftovers.
            if (Math.abs(state1[base + section]) < 1.0e-30)
                state1[base + section] = 0.0;
            if (Math.abs(state2[base + section]) < 1.0e-30)
                state2[base + section] = 0.0;
            sample = output;
        }
        return sample;
    }
}
