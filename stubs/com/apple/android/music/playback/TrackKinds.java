// Stand-in for the music SDK's track-kind checks (player-library MimeTypes over a format's sample MIME type).
package com.apple.android.music.playback;

public final class TrackKinds {
    private TrackKinds() {
    }

    public static boolean isAudio(TrackFormat format) {
        return format.sampleMimeType != null && format.sampleMimeType.startsWith("audio/");
    }

    public static boolean isVideo(TrackFormat format) {
        return format.sampleMimeType != null && format.sampleMimeType.startsWith("video/");
    }

    public static boolean isText(TrackFormat format) {
        // Counts only text/ and SubRip types; the player library's MimeTypes.isText also counts
        // TTML, CEA-608 and other subtitle types.
        return format.sampleMimeType != null && (format.sampleMimeType.startsWith("text/")
                || format.sampleMimeType.startsWith("application/x-subrip"));
    }
}
