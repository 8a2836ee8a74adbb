/*
 * Holds an immutable snapshot of the equalizer settings. The constructor copies a list of band
 * maps into parallel arrays indexed by band number, so index i of every array describes the same
 * band.
 */
package app.audio;

import java.util.List;
import java.util.Map;

public final class EqualizerState {
    public final boolean enabled;
    public final double preampDb;
    public final int bandCount;
    public final boolean[] bandEnabled;
    public final double[] bandFrequencies;
    public final double[] bandGains;
    public final double[] bandQs;
    public final long revision;

    public EqualizerState(boolean enabled, double preampDb, List bandList, long revision) {
        this.enabled = enabled;
        this.preampDb = preampDb;
        int size = bandList.size();
        this.bandCount = size;
        this.bandEnabled = new boolean[size];
        this.bandFrequencies = new double[size];
        this.bandGains = new double[size];
        this.bandQs = new double[size];
        this.revision = revision;
        for (int i = 0; i < this.bandCount; i++) {
            Map band = (Map) bandList.get(i);
            // Each map must hold enabled as a Boolean and frequencyHz, gainDB and q as Numbers. A
            // missing key throws NullPointerException on unboxing, and a value of another type
            // throws ClassCastException.
            this.bandEnabled[i] = (Boolean) band.get("enabled");
            this.bandFrequencies[i] = ((Number) band.get("frequencyHz")).doubleValue();
            this.bandGains[i] = ((Number) band.get("gainDB")).doubleValue();
            this.bandQs[i] = ((Number) band.get("q")).doubleValue();
        }
    }
}
