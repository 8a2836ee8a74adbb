/*
 * Decodes a local image file on the artwork worker and hands the bitmap to ArtworkFetchTask.store
 * under the file's key.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.bridge.ArtworkFetchTask;
import app.bridge.MediaSessionBridge;

import java.io.File;

/**
 * Decodes artwork that a session names as a local file and caches it like ArtworkFetchTask does
 * (kind 3; key "file:PATH:MTIME"). No decodable image marks the key as requested; the key always
 * leaves pendingArtworkKeys at the end.
 */
public final class FileArtworkTask implements Runnable {
    public final MediaSessionBridge bridge;
    public final File file;
    public final String key;
    public final int maxSide;
    public final int kind;

    public FileArtworkTask(MediaSessionBridge bridge, File file, String key, int maxSide, int kind) {
        this.bridge = bridge;
        this.file = file;
        this.key = key;
        this.maxSide = maxSide;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            // BitmapFactory.decodeFile returns null for a missing or undecodable file. store
            // refuses that null, so the key is marked as requested.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (!ArtworkFetchTask.store(bridge, key, bitmap)) bridge.markRequested(key);
        } catch (Throwable e) {
            bridge.markRequested(key);
        } finally {
            // The key is released under the set's own monitor on every path, including an Error
            // thrown while decoding.
            synchronized (bridge.pendingArtworkKeys) {
                bridge.pendingArtworkKeys.remove(key);
            }
        }
    }
}
