package app.bridge;

import java.io.IOException;

public final class PhotoWriteException extends IOException {
  /**
   * This is the same exception passed to super as the cause, so getCause() returns it too.
   */
  public final Exception cause;
  public final String photoUri;

  /**
   * Wraps a photo write failure together with the URI of the entry that was
   * left behind, or null when none remains.
   */
  public PhotoWriteException(Exception writeException, String photoUri) {
    super(writeException.getMessage(), writeException);
    this.cause = writeException;
    this.photoUri = photoUri;
  }
}
