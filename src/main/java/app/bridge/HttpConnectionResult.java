/*
 * Pairs an HTTP connection with a runtime error so one returned value can carry either outcome.
 */
package app.bridge;

import java.net.HttpURLConnection;

public final class HttpConnectionResult {

  public final HttpURLConnection connection;

  public final RuntimeException error;

  public HttpConnectionResult(HttpURLConnection connection, RuntimeException error) {
    this.connection = connection;
    this.error = error;
  }
}
