// Stand-in for media3's RendererCapabilities: supportsFormat, getName, getTrackType and the static create; j keeps its obfuscated name (which boolean member it is stays unclear).
package androidx.media3.exoplayer;

import androidx.media3.common.Format;

public interface RendererCapabilities {
    /**
     * Throws no ExoPlaybackException, which media3's supportsFormat declares.
     */
    int supportsFormat(Format format);

    String getName();

    boolean j();

    int getTrackType();

    /** Packs the support flags as media3's RendererCapabilities.create does. */
    static int create(int formatSupport, int adaptiveSupport, int tunnelingSupport, int hardwareAccelerationSupport) {
        return formatSupport | adaptiveSupport | tunnelingSupport | hardwareAccelerationSupport;
    }
}
