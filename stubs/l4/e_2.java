// Stand-in for ICU4J's BreakIterator under an obfuscated name (b = getBreakInstance(locale, kind), f = setText, a = first, d = next); hands on to com.ibm.icu.
package l4;

import com.ibm.icu.text.BreakIterator;
import java.text.CharacterIterator;

public final class e_2 {
    private final BreakIterator iterator;

    private e_2(BreakIterator iterator) {
        this.iterator = iterator;
    }

    /** kind is ICU's: 0 characters, 1 words, 2 lines, 3 sentences. */
    public static e_2 b(m4.N_2 locale, int kind) {
        return new e_2(BreakIterator.getBreakInstance(locale.locale, kind));
    }

    public void f(CharacterIterator text) {
        iterator.setText(text);
    }

    public int a() {
        return iterator.first();
    }

    /** The next boundary, or -1 (BreakIterator.DONE) after the last. */
    public int d() {
        return iterator.next();
    }
}
