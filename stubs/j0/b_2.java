// Stands in for androidx.core's obfuscated FileProvider entry class (j0.b_2): only the getUriForFile hand-off used.
package j0;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public final class b_2 {
    private b_2() {
    }

    /** FileProvider.getUriForFile. */
    public static Uri d(Context context, String authority, File file) {
        return FileProvider.getUriForFile(context, authority, file);
    }
}
