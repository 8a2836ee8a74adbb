package audio;

import android.media.AudioManager;

/** The audio-focus listener type that PlatformApi hands to a focus request. */
public interface FocusChangeListener extends AudioManager.OnAudioFocusChangeListener {
}
