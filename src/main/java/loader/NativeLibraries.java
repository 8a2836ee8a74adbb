/*
 * Reports whether the native libraries are loaded and tries the load at most once. A set flag
 * returns without locking; otherwise callers queue on AppleMusicPlugin.lock, so only the first one
 * runs the loader.
 */
package loader;

import app.bridge.AppleMusicPlugin;

import com.apple.android.music.playback.NativeLibraryLoader;

/**
 * Loads the music SDK's native libraries once. The outcome is kept in AppleMusicPlugin
 * (librariesLoaded, or nativeLoadError after a failed attempt, which is not retried).
 */
public final class NativeLibraries {
    private NativeLibraries() {
    }

    public static boolean isLoaded() {
        if (AppleMusicPlugin.librariesLoaded) return true;
        synchronized (AppleMusicPlugin.lock) {
            if (!AppleMusicPlugin.librariesLoaded && AppleMusicPlugin.nativeLoadError == null) {
                try {
                    NativeLibraryLoader.load();
                    AppleMusicPlugin.librariesLoaded = true;
                } catch (Throwable error) {
                    AppleMusicPlugin.nativeLoadError = error;
                }
            }
            return AppleMusicPlugin.librariesLoaded;
        }
    }
}
