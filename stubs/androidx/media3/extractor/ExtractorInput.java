// Stand-in for media3's ExtractorInput: peekFully and advancePeekPosition as Mp4BoxReader calls them; members only.
package androidx.media3.extractor;

public interface ExtractorInput {
    boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws java.io.IOException;

    void advancePeekPosition(int length, boolean allowEndOfInput) throws java.io.IOException;
}
