// Stand-in for ICU4J's Transliterator under an obfuscated name (c = getInstance, i = transliterate); hands on to com.ibm.icu.
package l4;

import com.ibm.icu.text.Transliterator;

public final class Q_2 {
    private final Transliterator transliterator;

    private Q_2(Transliterator transliterator) {
        this.transliterator = transliterator;
    }

    public static Q_2 c(String id) {
        return new Q_2(Transliterator.getInstance(id));
    }

    public String i(String text) {
        return transliterator.transliterate(text);
    }
}
