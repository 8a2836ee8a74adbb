// Stand-in for media3's ExtractorInput (obfuscated name): peekFully and advancePeekPosition as Mp4BoxReader calls them; members only.
package p1;

public interface l_2 {
    boolean w(int offset, int length, boolean allowEndOfInput, byte[] target) throws java.io.IOException;

    void B(int length, boolean allowEndOfInput) throws java.io.IOException;
}
