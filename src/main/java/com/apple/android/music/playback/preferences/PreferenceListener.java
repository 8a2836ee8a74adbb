/*
 * Marker type for the objects held in the preferences listener set; it declares no methods.
 */
package com.apple.android.music.playback.preferences;

public interface PreferenceListener {
}
