// Stand-in for Kotlin's Long.toString(radix) under a made-up name; hands on to the JDK as kotlin-stdlib does.
package app.util;

public final class Radix {
    private Radix() {}

    public static String format(int radix, long value) { return Long.toString(value, kotlin.text.CharsKt.checkRadix(radix)); }
}
