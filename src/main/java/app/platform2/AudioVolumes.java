/*
 * Reads the lowest volume index the given audio manager allows for stream type 3.
 */
package app.platform2;

import android.media.AudioManager;

public abstract class AudioVolumes {
    public static int getMinVolume(AudioManager audioManager) {
        return audioManager.getStreamMinVolume(3);
    }
}
