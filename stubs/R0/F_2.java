// Stand-in for media3's PlayerMessage.Target (obfuscated name): w = handleMessage.
package R0;

public interface F_2 {
    void w(int messageType, Object message);
}
