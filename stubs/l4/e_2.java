// Stand-in for ICU4J's BreakIterator under an obfuscated name (b = the word instance of a locale, f = setText, a = first, d = next); hands on to com.ibm.icu.
package l4;

import com.ibm.icu.text.BreakIterator;
import java.text.CharacterIterator;

public final class e_2 {
    private final BreakIterator iterator;

    private e_2(BreakIterator iterator) {
        this.iterator = iterator;
    }

    /** The word iterator of the locale, for the 0 that the caller passes. */
    public static e_2 b(m4.N_2 locale, int flags) {
        return new e_2(BreakIterator.getWordInstance(locale.locale));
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
