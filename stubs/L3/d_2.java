// Stand-in for firebase-encoders' ObjectEncoder (obfuscated name); the one interface of the encoder stand-ins that callbacks.BiCallback and handlers.ErrorHandler join. Members only.
package L3;

public interface d_2 {
    void a(Object value, Object context) throws java.io.IOException;
}
