/*
 * Immutable pair of an HTTP connection and a runtime error; the error field may be null.
 */
package app.platform2;

import java.net.HttpURLConnection;

public final class ConnectResult {
    public final HttpURLConnection connection;
    public final RuntimeException error;

    public ConnectResult(HttpURLConnection connection, RuntimeException e) {
        this.connection = connection;
        this.error = e;
    }
}
