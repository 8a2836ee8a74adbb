// Stand-in for media3's PlayerId; only passed around here.
package androidx.media3.exoplayer.analytics;

public class PlayerId {
}
