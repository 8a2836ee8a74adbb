// Stand-in for the music SDK's group of playback settings listeners registered on the preferences.
package com.apple.android.music.playback;

import com.apple.android.music.playback.preferences.PreferenceListener;

import java.util.concurrent.CopyOnWriteArraySet;

public class ListenerGroup implements PreferenceListener {
    public final CopyOnWriteArraySet<PlaybackSettingsListener> listeners = new CopyOnWriteArraySet<>();
}
