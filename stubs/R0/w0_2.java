// Stand-in for a part of media3's Renderer (obfuscated name): c = isReady, e = render.
package R0;

public interface w0_2 {
    boolean c();

    void e(long positionUs, long elapsedRealtimeUs);
}
