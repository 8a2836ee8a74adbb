/*
 * Runnable that disconnects the held HttpURLConnection when run; the index picks a switch branch,
 * but both branches make the same disconnect call.
 */
package app.platform2;

import java.net.HttpURLConnection;

public final class ConnectionDisconnector implements Runnable {
    public final int index;
    public final HttpURLConnection connection;

    public ConnectionDisconnector(HttpURLConnection connection, int i) {
        index = i;
        this.connection = connection;
    }

    @Override
    public final void run() {
        switch (index) {
            case 0: {
                connection.disconnect();
                break;
            }
            default: {
                connection.disconnect();
                break;
            }
        }
    }
}
