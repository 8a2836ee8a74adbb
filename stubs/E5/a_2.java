// Stand-in for kotlin.sequences.ConstrainedOnceSequence (Sequence.constrainOnce()) under an obfuscated name; hands on to kotlin-stdlib.
package E5;

import java.util.Iterator;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class a_2<T> implements Sequence<T> {
    private final Sequence<T> once;

    public a_2(Sequence<T> sequence) {
        this.once = SequencesKt.constrainOnce(sequence);
    }

    @Override
    public Iterator<T> iterator() { return once.iterator(); }
}
