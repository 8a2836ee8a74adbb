// Stand-in for the music SDK's playback settings callback.
package com.apple.android.music.playback;

public interface PlaybackSettingsListener {
    void onContentRestrictionsChanged();

    void onAssetCacheSizeChanged();

    void onAudioQualityChanged();

    void onVolumeNormalizationChanged();
}
