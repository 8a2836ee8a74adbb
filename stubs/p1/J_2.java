// Stand-in for media3's TrackOutput (members only).
package p1;

public interface J_2 {
}
