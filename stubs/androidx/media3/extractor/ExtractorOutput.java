// Stand-in, members only, for a library interface that R8 merged into app/platform/MediaNotifications: media3's ExtractorOutput (track, seekMap, endTracks).
package androidx.media3.extractor;

public interface ExtractorOutput {
    TrackOutput track(int id, int type);

    void seekMap(SeekMap seekMap);

    void endTracks();
}
