// Stand-in for kotlin.text.StringsKt (endsWith, equals, replace, startsWith) under an obfuscated name; hands on to kotlin-stdlib.
package F5;

import kotlin.text.StringsKt;

public final class p_2 {
    private p_2() {}

    public static boolean d(String text, String suffix) { return StringsKt.endsWith(text, suffix, false); }

    public static boolean e(String first, String second) { return StringsKt.equals(first, second, false); }

    /** Replaces every oldChar with a space. */
    public static String g(char oldChar, String text) { return StringsKt.replace(text, oldChar, ' ', false); }

    public static String h(String text, String oldValue, String newValue) { return StringsKt.replace(text, oldValue, newValue, false); }

    public static boolean i(String text, String prefix, boolean ignoreCase) { return StringsKt.startsWith(text, prefix, ignoreCase); }
}
