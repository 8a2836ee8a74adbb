// Stand-in for media3's RendererConfiguration (obfuscated name); only passed around here.
package R0;

public class s0_2 {
}
