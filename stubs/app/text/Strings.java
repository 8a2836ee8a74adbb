// Stand-in for kotlin.text.StringsKt (contains, indexOf, isBlank, split, trim) under a made-up name; hands on to kotlin-stdlib.
package app.text;

import java.util.List;

import kotlin.text.StringsKt;

public final class Strings {
    private Strings() {}

    public static boolean contains(CharSequence text, CharSequence other, boolean ignoreCase) { return StringsKt.contains(text, other, ignoreCase); }

    /** indexOf(text, needle) from 0, case-sensitive; the int is the compiler's default-argument mask. */
    public static int indexOf(int defaults, CharSequence text, String needle) { return StringsKt.indexOf(text, needle, 0, false); }

    public static boolean isBlank(CharSequence text) { return StringsKt.isBlank(text); }

    public static List<String> split(CharSequence text, String[] delimiters) { return StringsKt.split(text, delimiters, false, 0); }

    public static CharSequence trim(CharSequence text) { return StringsKt.trim(text); }
}
