/*
 * Static helper that asks a ContentResolver for a thumbnail of a URI at the given size, passing no
 * cancellation signal; failures surface as IOException.
 */
package app.bridge;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Size;

import java.io.IOException;

public abstract class ThumbnailLoader {
    public static Bitmap loadThumbnail(ContentResolver resolver, Uri uri, Size size)
            throws IOException {
        return resolver.loadThumbnail(uri, size, null);
    }
}
