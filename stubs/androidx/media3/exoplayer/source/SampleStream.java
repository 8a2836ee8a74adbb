// Stand-in for media3's SampleStream interface; only passed around here.
package androidx.media3.exoplayer.source;

/**
 * Declares none of media3's SampleStream methods, such as readData.
 */
public interface SampleStream {
}
