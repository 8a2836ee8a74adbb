// Stand-in for CameraX's EncoderProfilesProvider (n = hasProfile, u = getAll) under an obfuscated name.
package D;

public interface h0_2 {
    boolean n(int quality);

    i0_2 u(int quality);
}
