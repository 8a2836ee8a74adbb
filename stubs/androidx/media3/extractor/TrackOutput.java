// Stand-in for media3's TrackOutput (members only).
package androidx.media3.extractor;

public interface TrackOutput {
}
