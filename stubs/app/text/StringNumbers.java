// Stand-in for kotlin.text.StringsKt.toLongOrNull under a made-up name; hands on to kotlin-stdlib.
package app.text;

import kotlin.text.StringsKt;

public final class StringNumbers {
    private StringNumbers() {}

    public static Long toLongOrNull(String text) { return StringsKt.toLongOrNull(text); }
}
