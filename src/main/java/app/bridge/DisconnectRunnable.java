/*
 * Runnable that disconnects a held HttpURLConnection when run, so the disconnect can be posted to
 * another thread; both kind branches make the same call.
 */
package app.bridge;

import java.net.HttpURLConnection;

public final class DisconnectRunnable implements Runnable {
    public final int kind;
    public final HttpURLConnection connection;

    public DisconnectRunnable(HttpURLConnection connection, int kind) {
        this.kind = kind;
        this.connection = connection;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.connection.disconnect();
                return;
            default:
                this.connection.disconnect();
                return;
        }
    }
}
