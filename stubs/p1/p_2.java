// Stand-in for media3's DiscardingTrackOutput (members only).
package p1;

public class p_2 implements J_2 {
}
