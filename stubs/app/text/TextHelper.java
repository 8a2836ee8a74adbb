// Stand-in for kotlin.text.StringsKt (isBlank, trim) under a made-up name; hands on to kotlin-stdlib.
package app.text;

import kotlin.text.StringsKt;

public final class TextHelper {
    private TextHelper() {}

    public static boolean isBlank(CharSequence text) { return StringsKt.isBlank(text); }

    public static CharSequence trim(CharSequence text) { return StringsKt.trim(text); }
}
