// Stand-in for ICU4J's case folding (CaseMapImpl.fold = UCharacter.foldCase(text, options)) under an obfuscated name; hands on to com.ibm.icu.
package k4;

import com.ibm.icu.lang.UCharacter;

public final class a_2 {
    private a_2() {}

    /** options 0 is the default folding (FOLD_CASE_DEFAULT). */
    public static String c(int options, String text) {
        return UCharacter.foldCase(text, options);
    }
}
