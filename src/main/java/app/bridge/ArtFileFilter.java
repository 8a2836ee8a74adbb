/*
 * Accepts only regular files whose name starts with "art_" (case-sensitive, since the ignore-case
 * flag is false) and ends in ".jpg" or ".png"; everything else is rejected.
 */
package app.bridge;

import java.io.File;
import java.io.FileFilter;

import kotlin.text.StringsKt;

public final class ArtFileFilter implements FileFilter {

    @Override
    public final boolean accept(File file) {
        if (!file.isFile()) return false;

        String name = file.getName();
        if (!StringsKt.startsWith(name, "art_", false)) return false;

        String name2 = file.getName();
        if (name2.endsWith(".jpg")) return true;

        String name3 = file.getName();
        return name3.endsWith(".png");
    }
}
