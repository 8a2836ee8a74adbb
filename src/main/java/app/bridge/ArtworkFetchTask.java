/*
 * Turns a session's artwork URI into a cached file. run obtains a bitmap, either by decoding it
 * locally through the bridge or by downloading it, and hands it to store. BitmapCacheTask and
 * FileArtworkTask share store, which downscales the bitmap, writes the file and fills artworkCache
 * and artworkSizeCache under the key. run marks the key as requested whenever store declines or
 * anything throws.
 */
package app.bridge;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import app.compat.ImageUrlVariants;

import java.util.List;

/**
 * Fetches the artwork a session names by URI and caches it as a file, on the bridge's artwork
 * worker. The local form (source, bridge, key, maxSide) decodes a content or android.resource URI;
 * the network form (source, bridge, maxSide, key) downloads the larger URL variants first and the
 * original last, and keeps the first that decodes. maxSide is the longer side of the bitmap the
 * session embeds (0 for none); the status compares it with the size recorded here. A stored file
 * goes under the key with its size and the status is pushed; no artwork marks the key as requested
 * so it is not fetched again for a while. The key always leaves pendingArtworkKeys at the end.
 */
public final class ArtworkFetchTask implements Runnable {
    public final String source;
    public final MediaSessionBridge bridge;
    public final String key;
    public final int maxSide;
    public final boolean network;

    public ArtworkFetchTask(String source, MediaSessionBridge bridge, String key, int maxSide) {
        this.source = source;
        this.bridge = bridge;
        this.key = key;
        this.maxSide = maxSide;
        // The two constructors differ only in argument order, and that order selects the local or
        // the network form.
        this.network = false;
    }

    public ArtworkFetchTask(String source, MediaSessionBridge bridge, int maxSide, String key) {
        this.source = source;
        this.bridge = bridge;
        this.key = key;
        this.maxSide = maxSide;
        this.network = true;
    }

    @Override
    public void run() {
        try {
            Bitmap bitmap = network ? download() : bridge.decodeArtworkUri(Uri.parse(source));
            // The key is marked as requested both when no bitmap comes back and when the file
            // cannot be written.
            if (!store(bridge, key, bitmap)) bridge.markRequested(key);
        } catch (Throwable e) {
            bridge.markRequested(key);
        } finally {
            // The key is removed under the set's own monitor in finally, so it is free for a later
            // request even after an Error.
            synchronized (bridge.pendingArtworkKeys) {
                bridge.pendingArtworkKeys.remove(key);
            }
        }
    }

    private Bitmap download() {
        // Variants are tried in the order expandUrlVariants returns them. A null, empty or
        // undecodable body moves on to the next URL, and null means that none worked.
        for (String url : (List<String>) ImageUrlVariants.expandUrlVariants(source)) {
            try {
                byte[] bytes = MediaSessionBridge.downloadBytes(url);
                Bitmap bitmap = bytes == null || bytes.length == 0 ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap != null) return bitmap;
            } catch (Exception e) {
                // A variant the host does not serve: try the next one.
            }
        }
        return null;
    }

    /**
     * Saves a decoded artwork under the key (at most 1200 px on the longer side), records its size,
     * recycles the bitmap and pushes the status. Returns false when there was nothing to save or the
     * file could not be written.
     */
    public static boolean store(MediaSessionBridge bridge, String key, Bitmap bitmap) throws Exception {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) return false;
        try {
            Bitmap scaled = MediaSessionBridge.downscaleArtwork(bitmap);
            // The recorded size comes from the scaled bitmap; for example, it is 1200 if
            // downscaleArtwork returns 1200x800.
            int size = Math.max(scaled.getWidth(), scaled.getHeight());
            String path = bridge.saveArtworkToCache(scaled);
            // A distinct scaled copy is recycled here, and the original is recycled in finally,
            // also when saving throws.
            if (scaled != bitmap) scaled.recycle();
            if (path == null) return false;
            bridge.recentRequestTimes.remove(key);
            bridge.artworkCache.put(key, path);
            bridge.artworkSizeCache.put(key, size);
            if (bridge.listening && !bridge.permissionPending) bridge.pushStatus(null);
            return true;
        } finally {
            bitmap.recycle();
        }
    }
}
