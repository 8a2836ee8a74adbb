/*
 * Forwards subscription and token change notifications to the player context's store
 * configuration. Each call casts that configuration to PlaybackStoreConfigurationImpl, so any
 * other implementation throws ClassCastException. The companion holds a shared lock and a nullable
 * instance slot, which nothing in this class assigns.
 */
package com.apple.android.music.playback.configuration

import android.content.Context
import com.apple.android.music.playback.SyncLock
import com.apple.android.music.playback.player.MediaPlayerContext
import com.apple.android.sdk.authentication.TokenProvider

class PlaybackStoreConfigurationProxy(@JvmField val playerContext: MediaPlayerContext) {
    companion object {
        @JvmField
        val lock = SyncLock()

        @JvmField
        var instance: PlaybackStoreConfigurationProxy? = null
    }

    fun notifySubscriptionChanged() {
        (playerContext.playbackStoreConfiguration as PlaybackStoreConfigurationImpl).notifySubscriptionChanged()
    }

    fun notifyTokenChanged(context: Context, tokenProvider: TokenProvider) {
        (playerContext.playbackStoreConfiguration as PlaybackStoreConfigurationImpl).notifyTokenChanged(context, tokenProvider)
    }
}
