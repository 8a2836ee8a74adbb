// Stand-in for the camera plugin's pigeon message codec (Flutter StandardMessageCodec subclass, chosen by a kind number) under an obfuscated name; a type only.
package S4;

public class p_2 implements N4.m_2 {
    public final int kind;

    public p_2(int kind) {
        this.kind = kind;
    }
}
