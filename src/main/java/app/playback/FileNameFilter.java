/*
 * File name filter whose accept answer comes from kh.b when type is 0 and from kh.a for any other
 * type, passing the directory and name unchanged.
 */
package app.playback;

import com.apple.android.music.playback.kh;

import java.io.File;
import java.io.FilenameFilter;

public final class FileNameFilter implements FilenameFilter {
    public final int type;

    public FileNameFilter(int n) {
        this.type = n;
    }

    @Override
    public final boolean accept(File dir, String name) {
        switch (this.type) {
            default: {
                return kh.a(dir, name);
            }
            case 0: {
                return kh.b(dir, name);
            }
        }
    }
}
