// Stand-in for media3's RendererCapabilities (obfuscated name): d = supportsFormat, p = create, v = getTrackType, H = getMediaClock.
package R0;

public interface r0_2 {
    int d(K0.p_2 format);

    String getName();

    boolean j();

    int v();

    void C(K0.U_2 timeline);

    V_2 H();

    void r(int index, S0.i_2 playerId, N0.E_2 clock);

    /** Packs the support flags as media3's RendererCapabilities.create does. */
    static int p(int formatSupport, int adaptiveSupport, int tunnelingSupport, int hardwareAccelerationSupport) {
        return formatSupport | adaptiveSupport | tunnelingSupport | hardwareAccelerationSupport;
    }
}
