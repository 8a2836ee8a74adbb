// Stand-in for media3's AudioRendererEventListener, one of the renderer event listeners that media3's RenderersFactory takes; only passed around here.
package androidx.media3.exoplayer.audio;

public interface AudioRendererEventListener {
}
