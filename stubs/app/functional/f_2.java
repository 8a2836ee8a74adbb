// Stand-in for kotlin.SynchronizedLazyImpl under a made-up name; hands on to the repo's lazy copy c5.f_2.
package app.functional;

public final class f_2 {
    private final c5.f_2 lazy;

    public f_2(p5.a_2 initializer) {
        this.lazy = new c5.f_2(initializer);
    }

    public Object a() { return lazy.a(); }
}
