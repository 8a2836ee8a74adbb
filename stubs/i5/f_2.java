// Stand-in for kotlin.SynchronizedLazyImpl under an obfuscated name; hands on to the repo's lazy copy c5.f_2.
package i5;

public final class f_2 {
    private final c5.f_2 lazy;

    public f_2(p5.a_2 initializer) {
        this.lazy = new c5.f_2(initializer);
    }
}
