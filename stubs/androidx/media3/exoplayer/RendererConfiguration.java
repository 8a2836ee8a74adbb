// Stand-in for media3's RendererConfiguration; only passed around here.
package androidx.media3.exoplayer;

public class RendererConfiguration {
}
