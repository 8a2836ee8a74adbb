// Stand-in for media3's MetadataOutput, one of the renderer event listeners that media3's RenderersFactory takes; only passed around here.
package androidx.media3.exoplayer.metadata;

public interface MetadataOutput {
}
