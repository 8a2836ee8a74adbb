// Stand-in for media3's SeekMap (members only).
package p1;

public interface C_2 {
}
