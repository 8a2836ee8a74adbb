// Stand-in for firebase-encoders' ObjectEncoder (a = encode) under an obfuscated name; the encoder stand-ins of app/compat join this one set.
package J3;

public interface d_2 {
    void a(Object value, Object context);
}
