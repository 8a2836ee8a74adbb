// Stand-in for the obfuscated name of media3's AudioProcessor (the real-named stand-in extends it).
package L0;

public interface o_2 {
}
