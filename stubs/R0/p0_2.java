// Stand-in for media3's Renderer (obfuscated name). Its lifecycle: I = enable, start, b = stop, f = disable; e = render (w0_2).
package R0;

/** Every method has a do-nothing default so the stand-in's own renderers stay short. */
public interface p0_2 extends w0_2, F_2 {
    default void I(s0_2 configuration, K0.p_2[] formats, h1.h0_2 stream, boolean joining, boolean mayRender, long positionUs, long offsetUs, h1.H_2 periodId) {
    }

    default boolean a() {
        return true;
    }

    default void b() {
    }

    default void f() {
    }

    default int g() {
        return -2;
    }

    default void i(K0.p_2[] formats, h1.h0_2 stream, long startPositionUs, long offsetUs, h1.H_2 periodId) {
    }

    default void n() {
    }

    default void o(long positionUs, boolean joining) {
    }

    default r0_2 q() {
        return null;
    }

    default void reset() {
    }

    default void start() {
    }

    default int v() {
        return 0;
    }

    default h1.h0_2 y() {
        return null;
    }

    default int z() {
        return 0;
    }

    default void A() {
    }

    default long D() {
        return Long.MIN_VALUE;
    }

    default boolean E() {
        return false;
    }

    @Override
    default boolean c() {
        return true;
    }

    @Override
    default void e(long positionUs, long elapsedRealtimeUs) {
    }

    @Override
    default void w(int messageType, Object message) {
    }
}
