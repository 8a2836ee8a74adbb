// Stand-in for kotlin.text.CharsKt.isWhitespace under an obfuscated name; hands on to kotlin-stdlib.
package e3;

import kotlin.text.CharsKt;

public final class h_2 {
    private h_2() {}

    public static boolean c(char value) {
        return CharsKt.isWhitespace(value);
    }
}
