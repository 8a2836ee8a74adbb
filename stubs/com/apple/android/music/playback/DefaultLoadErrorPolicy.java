// Stand-in for the music SDK's player-library default load-error policy (retry delay grows with the error count, capped at 5 s).
package com.apple.android.music.playback;

import java.io.IOException;

public class DefaultLoadErrorPolicy {
    public final int minimumLoadableRetryCount;

    public DefaultLoadErrorPolicy(int minimumLoadableRetryCount) {
        this.minimumLoadableRetryCount = minimumLoadableRetryCount;
    }

    public long getRetryDelayMs(int dataType, long loadDurationMs, IOException exception, int errorCount) {
        // Ignores the exception, always giving the capped delay; the player library's default
        // policy refuses retries for parser and file-not-found errors.
        return Math.min((errorCount - 1) * 1000L, 5000L);
    }
}
