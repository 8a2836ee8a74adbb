// Stand-in for media3's SeekMap (members only).
package androidx.media3.extractor;

public interface SeekMap {
}
