/*
 * IOException that wraps another exception, taking its message and cause, and carries an extra
 * detail string. A null cause throws in the constructor.
 */
package app.platform2;

import java.io.IOException;

public final class WrappedIOException extends IOException {
  public final Exception cause;

  public final String detail;

  public WrappedIOException(Exception cause, String detail) {
    super(cause.getMessage(), cause);
    this.cause = cause;
    this.detail = detail;
  }
}
