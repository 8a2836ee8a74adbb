/*
 * Load error policy constructed with the superclass argument 3. It returns Long.MIN_VALUE + 1 for
 * UnrecoverableLoadException and TerminalLoadException and leaves every other error to
 * DefaultLoadErrorPolicy.
 */
package com.apple.android.music.playback;

import java.io.IOException;

public final class PlaybackLoadErrorPolicy extends DefaultLoadErrorPolicy {

    public PlaybackLoadErrorPolicy() {
        super(3);
    }

    @Override
    public final long getRetryDelayMs(int dataType, long loadDurationMs, IOException exception, int errorCount) {
        if (exception instanceof UnrecoverableLoadException) {
            return -9223372036854775807L;
        }
        if (exception instanceof TerminalLoadException) {
            return -9223372036854775807L;
        }
        return super.getRetryDelayMs(dataType, loadDurationMs, exception, errorCount);
    }
}
