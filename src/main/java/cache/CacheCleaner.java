/*
 * Clears leftover metadata staging files from a cache directory once per process, guarded by a
 * static lock and flag. The flag is set only after every matching file was deleted. A pass that
 * cannot list the directory or delete a file leaves it false, and the next call repeats the whole
 * scan.
 */
package cache;

import java.io.File;
import java.io.IOException;

import app.platform2.MusicMetadataPlugin;

/**
 * Removes staged music metadata copies that earlier processes left in the cache. Files of this
 * process carry MusicMetadataPlugin.idPrefix and are kept.
 */
public final class CacheCleaner {
    private static final Object lock = new Object();
    private static boolean cleaned;

    private CacheCleaner() {
    }

    /**
     * Deletes regular files named "music-metadata-*.audio" that lack this process's prefix. The
     * pass runs once per process; a failed pass throws and is tried again by the next call.
     */
    public static void clean(File cacheDir) throws IOException {
        synchronized (lock) {
            if (cleaned) {
                return;
            }
            // listFiles gives null when the path is not a readable directory; that is reported as
            // an IOException rather than treated as an empty directory.
            File[] files = cacheDir.listFiles();
            if (files == null) {
                throw new IOException("Unable to list the music metadata cache");
            }
            for (File file : files) {
                String name = file.getName();
                // Subdirectories and files with any other name are left alone; a file that refuses
                // deletion stops the pass at once.
                if (file.isFile() && name.startsWith("music-metadata-") && name.endsWith(".audio")
                    && !name.startsWith(MusicMetadataPlugin.idPrefix) && !file.delete()) {
                    throw new IOException("Unable to remove stale metadata file: " + file.getAbsolutePath());
                }
            }
            cleaned = true;
        }
    }
}
