// Stand-in for kotlin.io.FilesKt (deleteRecursively, readText, writeText; UTF-8) under an obfuscated name; hands on to kotlin-stdlib.
package t5;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

public final class h_2 {
    private h_2() {}

    public static boolean a(File file) { return FilesKt.deleteRecursively(file); }

    public static String c(File file) { return FilesKt.readText(file, Charsets.UTF_8); }

    public static void d(File file, String text) { FilesKt.writeText(file, text, Charsets.UTF_8); }
}
