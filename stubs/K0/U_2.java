// Stand-in for media3's Timeline (obfuscated name); only passed around here.
package K0;

public class U_2 {
}
