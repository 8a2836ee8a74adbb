// Stand-in for media3's PlayerId (obfuscated name); only passed around here.
package S0;

public class i_2 {
}
