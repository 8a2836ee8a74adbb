// Stand-in for kotlin.text.StringsKt.replace(char, char) under a made-up name; hands on to kotlin-stdlib.
package app.text;

import kotlin.text.StringsKt;

public final class StringUtils {
    private StringUtils() {}

    /** Replaces every oldChar with a space. */
    public static String replaceChar(char oldChar, String text) { return StringsKt.replace(text, oldChar, ' ', false); }
}
