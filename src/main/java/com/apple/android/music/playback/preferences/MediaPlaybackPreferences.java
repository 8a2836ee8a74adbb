/*
 * Stores playback settings in one private SharedPreferences file and exposes typed getters and
 * setters over it, applying defaults on each read. The instance registers itself for change
 * callbacks. When a content-restriction, cache-size, audio-quality or volume-normalization key
 * changes, it passes the event to every PlaybackSettingsListener inside each registered listener
 * group. Dolby Atmos changes are announced directly by their setter instead. One shared instance
 * is kept in a static field and obtained through with(Context). Writes use apply(), so they return
 * before reaching disk while the in-memory values change at once.
 */
package com.apple.android.music.playback.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.apple.android.music.playback.configuration.PlaybackStoreConfigurationImpl;
import com.apple.android.music.playback.PlaybackSettingsListener;
import com.apple.android.music.playback.ListenerGroup;
import com.apple.android.music.playback.PlaybackStoreConfiguration;
import com.apple.android.music.playback.model.AudioQuality;
import com.apple.android.music.playback.model.DolbyAtmosState;
import com.apple.android.music.playback.PreferenceStateHolder;

import java.util.concurrent.CopyOnWriteArraySet;

@SuppressLint("ApplySharedPref")
public final class MediaPlaybackPreferences implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Name of the SharedPreferences file. Every key in this class lives in this one file, opened
     * in MODE_PRIVATE.
     */
    @SuppressWarnings("WeakerAccess")
    public static final String PREFERENCES_KEY = "com.apple.android.music.playback_preferences";
    /**
     * This key holds the schema number. The constructor writes PREFERENCES_VERSION_NUMBER whenever
     * the stored value differs, including when the key is absent and reads as 0.
     */
    @SuppressWarnings("WeakerAccess")
    public static final String VERSION = "version";

    @SuppressWarnings("WeakerAccess")
    public static final int PREFERENCES_VERSION_NUMBER = 1;

    /**
     * Public key. A write to it from anywhere in this file triggers onAssetCacheSizeChanged on
     * every settings listener.
     */
    @SuppressWarnings("WeakerAccess")
    public static final String PREF_KEY_ASSET_CACHE_SIZE = "asset_cache_size";

    /**
     * Filled by with(Context). It is volatile so that other threads see the object fully
     * constructed once it is published.
     */
    public static volatile MediaPlaybackPreferences instance;

    private final String PREF_KEY_MAX_MOVIE_RATING_ALLOWED = "max_movie_rating_allowed";
    private final String PREF_KEY_MAX_TV_SHOW_RATING_ALLOWED = "max_tv_show_rating_allowed";
    private final String PREF_KEY_EXPLICIT_CONTENT_ALLOWED = "explicit_content_allowed";
    private final String PREF_KEY_EXPERIMENTAL_ENABLE_ADAPTIVE_TRACK_SELECTION =
            "experimental_adaptive_track_selection";
    private final String PREF_KEY_IS_VOLUME_NORMALIZATION_ENABLED = "key_volume_normalization_enabled";
    private final String PREF_KEY_USE_DEFAULT_BANDWIDTH_METER = "key_use_default_bandwidth_meter";
    /**
     * Every getter reads this file directly, so no value is cached in this object.
     */
    public final SharedPreferences preferences;
    /**
     * CopyOnWriteArraySet ignores duplicate adds, and notification iterates a snapshot while other
     * threads add groups. Each entry must be a ListenerGroup, because every notification loop
     * casts to it and any other PreferenceListener raises ClassCastException.
     */
    @NonNull
    public final CopyOnWriteArraySet<PreferenceListener> listeners;
    @NonNull
    public final PreferenceStateHolder stateHolder;
    @NonNull
    public final PlaybackStoreConfiguration storeConfiguration;

    public MediaPlaybackPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
        // Registering before the version write means that write can also produce a change
        // callback. VERSION matches none of the callback branches, so nobody is notified.
        preferences.registerOnSharedPreferenceChangeListener(this);
        listeners = new CopyOnWriteArraySet<>();
        // Only the version number is rewritten here. No other stored key is converted or removed.
        if (preferences.getInt(VERSION, 0) != PREFERENCES_VERSION_NUMBER) {
            preferences.edit().putInt(VERSION, PREFERENCES_VERSION_NUMBER).apply();
        }
        stateHolder = new PreferenceStateHolder();
        // Built last, once preferences, listeners and stateHolder are assigned, because it is
        // handed this object.
        storeConfiguration = PlaybackStoreConfigurationImpl.create(context, this);
    }

    /**
     * The instance is always built from the application context, so the static field does not keep
     * an Activity alive. Later calls return the first instance whatever context they pass.
     */
    public static MediaPlaybackPreferences with(Context context) {
        if (instance == null) {
            synchronized (MediaPlaybackPreferences.class) {
                instance = new MediaPlaybackPreferences(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * Removes every key, VERSION included, so each getter returns its default until a value is
     * written again.
     */
    public final void clearPreferences() {
        preferences.edit().clear().apply();
    }

    public final boolean isExperimentalAdaptiveTrackSelectionEnabled() {
        return preferences.getBoolean(PREF_KEY_EXPERIMENTAL_ENABLE_ADAPTIVE_TRACK_SELECTION, false);
    }

    public final boolean isDefaultBandwidthMeterEnabled() {
        return preferences.getBoolean(PREF_KEY_USE_DEFAULT_BANDWIDTH_METER, false);
    }

    /**
     * With lossless on, the stored name is returned as is, defaulting to HIGH_EFFICIENCY. With
     * lossless off, the name is parsed and capped at HIGH_QUALITY by ordinal. A value ordered
     * after HIGH_QUALITY comes back as HIGH_QUALITY, and one at or before it is unchanged. valueOf
     * throws IllegalArgumentException if the stored text is not a constant name.
     */
    public String getCellularAudioQuality() {
        if (isLosslessEnabled()) {
            return preferences.getString(PREF_KEY_CELLULAR_AUDIO_QUALITY, AudioQuality.HIGH_EFFICIENCY.name());
        } else {
            AudioQuality audioQuality = AudioQuality.valueOf(preferences.getString(PREF_KEY_CELLULAR_AUDIO_QUALITY, AudioQuality.HIGH_EFFICIENCY.name()));
            // For example, if HIGH_QUALITY had ordinal 1 and the stored value ordinal 2, min(2, 1)
            // gives 1 and HIGH_QUALITY's name is returned.
            return AudioQuality.values()[Math.min(audioQuality.ordinal(), AudioQuality.HIGH_QUALITY.ordinal())].name();
        }
    }

    /**
     * Uses the same capping as the cellular getter, but the default depends on the lossless flag:
     * LOSSLESS when it is on, HIGH_QUALITY when it is off.
     */
    public String getWifiAudioQuality() {
        if (isLosslessEnabled()) {
            return this.preferences.getString(PREF_KEY_WIFI_AUDIO_QUALITY, AudioQuality.LOSSLESS.name());
        } else {
            AudioQuality audioQuality = AudioQuality.valueOf(preferences.getString(PREF_KEY_WIFI_AUDIO_QUALITY, AudioQuality.HIGH_QUALITY.name()));
            return AudioQuality.values()[Math.min(audioQuality.ordinal(), AudioQuality.HIGH_QUALITY.ordinal())].name();
        }
    }

    /**
     * Returns the enum name as text. It is OFF until setDolbyAtmosState stores something else.
     */
    public String getDolbyAtmosState() {
        return preferences.getString(PREF_KEY_DOLBY_ATMOS_STATE, DolbyAtmosState.OFF.name());
    }

    public boolean isLosslessEnabled() {
        return this.preferences.getBoolean(PREF_KEY_LOSSLESS_ENABLED, false);
    }

    /**
     * Reports false whenever cellular data is off, whatever the stored flag says. The stored flag
     * is kept, so turning cellular data back on restores it.
     */
    public boolean isHighQualityOnCellularEnabled() {
        return isCellularDataEnabled() && this.preferences.getBoolean(PREF_KEY_HIGH_QUALITY_ON_CELLULAR_ENABLED, false);
    }

    /**
     * Defaults to true when the key was never written. Cellular data is the only other flag here
     * with a true default.
     */
    public boolean isBitStreamSwitchingEnabled() {
        return preferences.getBoolean(PREF_KEY_BIT_STREAM_SWITCHING_ENABLED, true);
    }

    public boolean isCellularDataEnabled() {
        return preferences.getBoolean(PREF_KEY_CELLULAR_DATA_ENABLED, true);
    }

    public boolean isCellularDataSaverEnabled() {
        return preferences.getBoolean(PREF_KEY_CELLULAR_DATA_SAVER_ENABLED, false);
    }

    /**
     * Maps each changed key to one callback: the three restriction keys to
     * onContentRestrictionsChanged, asset cache size to onAssetCacheSizeChanged, the lossless flag
     * and both quality keys to onAudioQualityChanged, and volume normalization to
     * onVolumeNormalizationChanged. Any other key notifies nobody. So does a null key, since
     * equals(null) is false.
     */
    @Override
    @UiThread
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (PREF_KEY_EXPLICIT_CONTENT_ALLOWED.equals(key)
                || PREF_KEY_MAX_MOVIE_RATING_ALLOWED.equals(key)
                || PREF_KEY_MAX_TV_SHOW_RATING_ALLOWED.equals(key)) {
            for (PreferenceListener listener : listeners) {
                for (PlaybackSettingsListener settingsListener
                        : (CopyOnWriteArraySet<PlaybackSettingsListener>) ((ListenerGroup) listener).listeners) {
                    settingsListener.onContentRestrictionsChanged();
                }
            }
        } else if (PREF_KEY_ASSET_CACHE_SIZE.equals(key)) {
            for (PreferenceListener listener : listeners) {
                for (PlaybackSettingsListener settingsListener
                        : (CopyOnWriteArraySet<PlaybackSettingsListener>) ((ListenerGroup) listener).listeners) {
                    settingsListener.onAssetCacheSizeChanged();
                }
            }
        } else if (PREF_KEY_LOSSLESS_ENABLED.equals(key) || PREF_KEY_WIFI_AUDIO_QUALITY.equals(key) || PREF_KEY_CELLULAR_AUDIO_QUALITY.equals(key)) {
            for (PreferenceListener listener : listeners) {
                for (PlaybackSettingsListener settingsListener
                        : (CopyOnWriteArraySet<PlaybackSettingsListener>) ((ListenerGroup) listener).listeners) {
                    settingsListener.onAudioQualityChanged();
                }
            }
        } else if (PREF_KEY_IS_VOLUME_NORMALIZATION_ENABLED.equals(key)) {
            for (PreferenceListener listener : listeners) {
                for (PlaybackSettingsListener settingsListener
                        : (CopyOnWriteArraySet<PlaybackSettingsListener>) ((ListenerGroup) listener).listeners) {
                    settingsListener.onVolumeNormalizationChanged();
                }
            }
        }
    }

    public void setBitStreamSwitching(boolean bitStreamSwitchingOn) {
        preferences.edit().putBoolean(PREF_KEY_BIT_STREAM_SWITCHING_ENABLED, bitStreamSwitchingOn).apply();
    }

    /**
     * Stores the enum name, which the getters parse back with valueOf. Listeners learn of it
     * later, through the change callback for this key.
     */
    public void setCellularAudioQuality(@NonNull AudioQuality audioQuality) {
        preferences.edit().putString(PREF_KEY_CELLULAR_AUDIO_QUALITY, audioQuality.name()).apply();
        audioQuality.toString();
    }

    public void setCellularDataEnabled(boolean cellularDataEnabled) {
        preferences.edit().putBoolean(PREF_KEY_CELLULAR_DATA_ENABLED, cellularDataEnabled).apply();
    }

    public void setCellularDataSaverEnabled(boolean cellularDataSaverEnabled) {
        preferences.edit().putBoolean(PREF_KEY_CELLULAR_DATA_SAVER_ENABLED, cellularDataSaverEnabled).apply();
    }

    /**
     * The Dolby Atmos key is not watched by onSharedPreferenceChanged, so this setter notifies
     * directly. Every settings listener gets onAudioQualityChanged at once on the calling thread,
     * even when the state did not change.
     */
    public void setDolbyAtmosState(@NonNull DolbyAtmosState dolbyAtmosState) {
        preferences.edit().putString(PREF_KEY_DOLBY_ATMOS_STATE, dolbyAtmosState.name()).apply();
        dolbyAtmosState.toString();

        for (PreferenceListener listener : listeners) {
            for (PlaybackSettingsListener settingsListener
                    : (CopyOnWriteArraySet<PlaybackSettingsListener>) ((ListenerGroup) listener).listeners) {
                settingsListener.onAudioQualityChanged();
            }
        }
    }

    /**
     * sdOnCellularEnabled is stored as the high-quality-on-cellular flag. The getter still reports
     * false while cellular data is off.
     */
    public void setHighQualityOnCellularEnabled(boolean sdOnCellularEnabled) {
        preferences.edit().putBoolean(PREF_KEY_HIGH_QUALITY_ON_CELLULAR_ENABLED,
                sdOnCellularEnabled).apply();
    }

    /**
     * This flag changes what both quality getters return, and its change callback fires
     * onAudioQualityChanged.
     */
    public void setLosslessEnabled(boolean isLosslessEnabled) {
        preferences.edit().putBoolean(PREF_KEY_LOSSLESS_ENABLED, isLosslessEnabled).apply();
    }

    public void setWifiAudioQuality(@NonNull AudioQuality audioQuality) {
        preferences.edit().putString(PREF_KEY_WIFI_AUDIO_QUALITY, audioQuality.name()).apply();
        audioQuality.toString();
    }

    public final void addListener(final PreferenceListener e) {
        this.listeners.add(e);
    }

    /**
     * The license and certificate URLs use literal keys that match no callback branch, so writing
     * them notifies no listener.
     */
    public final void setLicenseUrl(final String licenseUrl){
        this.preferences.edit().putString("license_url", licenseUrl).apply();
    }

    public final void setCertificateUrl(final String certificateUrl) {
        this.preferences.edit().putString("certificate_url", certificateUrl).apply();
    }


    /**
     * These fields are declared after the methods, but as constant-valued final fields they are
     * inlined wherever they are used, so their position has no effect.
     */
    private final String PREF_KEY_CELLULAR_AUDIO_QUALITY = "key_cellular_audio_quality";
    private final String PREF_KEY_WIFI_AUDIO_QUALITY = "key_wifi_audio_quality";
    private final String PREF_KEY_HIGH_QUALITY_ON_CELLULAR_ENABLED = "high_quality_on_cellular_enabled";
    private final String PREF_KEY_CELLULAR_DATA_ENABLED = "cellular_data_enabled";
    private final String PREF_KEY_CELLULAR_DATA_SAVER_ENABLED = "cellular_data_saver_enabled";
    private final String PREF_KEY_LOSSLESS_ENABLED = "key_lossless_enabled";
    private final String PREF_KEY_DOLBY_ATMOS_STATE = "key_dolby_atmos_state";
    private final String PREF_KEY_BIT_STREAM_SWITCHING_ENABLED = "key_is_bit_stream_switching_enabled";
}
