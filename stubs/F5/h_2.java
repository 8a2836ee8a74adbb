// Stand-in for kotlin.text.StringsKt (contains, isBlank, padStart, split, trim) under an obfuscated name; hands on to kotlin-stdlib.
package F5;

import java.util.List;

import kotlin.text.StringsKt;

public final class h_2 {
    private h_2() {}

    public static boolean j(CharSequence text, CharSequence other, boolean ignoreCase) { return StringsKt.contains(text, other, ignoreCase); }

    public static boolean p(CharSequence text) { return StringsKt.isBlank(text); }

    /** padStart(text, length, ' '). */
    public static String s(int length, String text) { return StringsKt.padStart(text, length, ' '); }

    public static List<String> w(CharSequence text, String[] delimiters) { return StringsKt.split(text, delimiters, false, 0); }

    public static CharSequence z(CharSequence text) { return StringsKt.trim(text); }
}
