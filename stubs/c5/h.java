// Stand-in for kotlin.UNINITIALIZED_VALUE (the repo lazy c5.SynchronizedLazyImpl's "not yet computed" marker) under an obfuscated name.
package c5;

public final class h {
    public static final h a = new h();

    private h() {}
}
