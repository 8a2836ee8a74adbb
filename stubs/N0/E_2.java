// Stand-in for media3's Clock interface (obfuscated name); only passed around here.
package N0;

public interface E_2 {
}
