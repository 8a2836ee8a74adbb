// Stand-in for kotlin.text.StringsKt (replace, startsWith, equals) under a made-up name; hands on to kotlin-stdlib.
package app.text;

import kotlin.text.StringsKt;

public final class StringChecks {
    private StringChecks() {}

    /** Replaces every oldChar with a space. */
    public static String replaceChar(char oldChar, String text) { return StringsKt.replace(text, oldChar, ' ', false); }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) { return StringsKt.startsWith(text, prefix, ignoreCase); }

    public static boolean textEquals(String first, String second) { return StringsKt.equals(first, second, false); }
}
