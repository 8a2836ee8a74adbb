// Stand-in for kotlin.io.LinesSequence (BufferedReader.lineSequence()) under an obfuscated name; hands on to kotlin-stdlib.
package E5;

import java.io.BufferedReader;
import java.util.Iterator;

import kotlin.io.TextStreamsKt;
import kotlin.sequences.Sequence;

public final class h_2 implements Sequence<String> {
    private final Sequence<String> lines;

    /** The int picks the kind of sequence; only kind 1, the reader's lines, is used. */
    public h_2(BufferedReader reader, int kind) {
        this.lines = TextStreamsKt.lineSequence(reader);
    }

    @Override
    public Iterator<String> iterator() { return lines.iterator(); }
}
