// Stand-in for media3's Format (obfuscated name); only passed around here.
package K0;

public class p_2 {
}
