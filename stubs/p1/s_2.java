// Stand-in, members only, for a library interface that R8 merged into app/platform/MediaNotifications: media3's ExtractorOutput (track, seekMap, endTracks).
package p1;

public interface s_2 {
    J_2 z(int id, int type);

    void r(C_2 seekMap);

    void q();
}
