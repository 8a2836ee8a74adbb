/*
 * A fixed-message IOException reporting a closed WiFi download request.
 */
package app.bridge;

import java.io.IOException;

public final class WifiDownloadClosedException extends IOException {
    public WifiDownloadClosedException() {
        super("WiFi download request was closed");
    }
}
