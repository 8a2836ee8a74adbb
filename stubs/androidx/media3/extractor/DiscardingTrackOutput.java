// Stand-in for media3's DiscardingTrackOutput (members only).
package androidx.media3.extractor;

public class DiscardingTrackOutput implements TrackOutput {
}
