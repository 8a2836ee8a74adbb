// Stand-in for the music SDK's preference state holder.
package com.apple.android.music.playback;

public final class PreferenceStateHolder {
}
