// Stand-in for Tink's subtle Random (obfuscated name); hands on to tink-android.
package z3;

public final class F_2 {
    private F_2() {}

    public static byte[] a(int size) {
        return com.google.crypto.tink.subtle.Random.randBytes(size);
    }
}
