// Stand-in for media3's MediaClock (obfuscated name); a renderer without one returns null.
package R0;

public interface V_2 {
}
