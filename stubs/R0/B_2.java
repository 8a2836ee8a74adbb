// Stand-in for the renderer event listeners (video, audio, text, metadata output) that media3's RenderersFactory takes, merged under one obfuscated name.
package R0;

public interface B_2 {
}
