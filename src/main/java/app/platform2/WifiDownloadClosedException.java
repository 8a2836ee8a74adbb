/*
 * IOException with a fixed message saying a WiFi download request was closed.
 */
package app.platform2;

import java.io.IOException;

public final class WifiDownloadClosedException extends IOException {
    public WifiDownloadClosedException() {
        super("WiFi download request was closed");
    }
}
