// Stand-in for kotlin.NotImplementedError under an obfuscated name.
package G5;

public final class u_2 extends Error {
    public u_2(String message) {
        super(message);
    }
}
