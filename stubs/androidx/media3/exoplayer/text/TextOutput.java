// Stand-in for media3's TextOutput, one of the renderer event listeners that media3's RenderersFactory takes; only passed around here.
package androidx.media3.exoplayer.text;

public interface TextOutput {
}
