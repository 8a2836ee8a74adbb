package com.apple.android.music.playback

import kotlinx.coroutines.CoroutineScope

// Waits for the session job to finish; yields null when there is no session or job.
val jobAwaitCoroutine: suspend CoroutineScope.() -> Unit? = {
    PlaybackSessionHolder.instance?.job?.join()
}
