// Stand-in for the firebase-encoders EncodingException factory (d = no encoder for this value) under an obfuscated name.
package C4;

public final class k_2 {
    private k_2() {
    }

    public static RuntimeException d(Object value) {
        return new RuntimeException("Couldn't find encoder for type " + (value == null ? null : value.getClass().getCanonicalName()));
    }
}
