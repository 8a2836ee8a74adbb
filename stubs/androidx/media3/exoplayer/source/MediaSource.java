// Stand-in for media3's MediaSource, for its MediaPeriodId; only passed around here.
package androidx.media3.exoplayer.source;

public interface MediaSource {
    final class MediaPeriodId {
    }
}
