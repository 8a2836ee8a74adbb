/*
 * Wraps one ICU collator for the default locale, fixed when the object is built, and compares two
 * strings with it. Numeric ordering is switched on only when asked for and only when the instance
 * is a RuleBasedCollator; otherwise digits compare as plain characters.
 */
package app.text;

import com.ibm.icu.text.Collator;
import com.ibm.icu.text.RuleBasedCollator;

import java.util.Locale;

/**
 * Compares titles as the device locale orders them (ICU collation), case and accents counting only
 * after the letters; with numeric set, digit runs compare by their value ("Track 2" before
 * "Track 10").
 */
public final class TextComparator {
    private final Collator collator;

    public TextComparator(boolean numeric) {
        Collator instance = Collator.getInstance(Locale.getDefault());
        if (numeric && instance instanceof RuleBasedCollator) {
            ((RuleBasedCollator) instance).setNumericCollation(true);
        }
        this.collator = instance;
    }

    public int compare(String left, String right) {
        return collator.compare(left, right);
    }
}
