// Stand-in for media3's MediaClock; a renderer without one returns null.
package androidx.media3.exoplayer;

/**
 * Declares no methods, unlike media3's MediaClock, which reports a position.
 */
public interface MediaClock {
}
