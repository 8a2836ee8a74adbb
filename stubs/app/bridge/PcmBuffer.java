// Stand-in, members only, for a name that TaskDispatcher.kt (R8-merged runnable of the other build) reads in a kind nobody in the build constructs: the mixer voice as kind 24 reads it (src/main/java/app/bridge/PcmBuffer.java stays out as a duplicate).
package app.bridge;

public class PcmBuffer {
    public short[] samples;
    public float gain;
    public int position;
}
