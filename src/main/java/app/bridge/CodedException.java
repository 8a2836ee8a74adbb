/*
 * Checked exception that carries a string code and optional serializable details with its message;
 * the one-argument form uses the code "no_subject" and null details.
 */
package app.bridge;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class CodedException extends Exception {

  public final String code;

  public final Object details;

  public CodedException(String message) {
    this("no_subject", message, null);
  }

  public CodedException(String code, String message, Serializable serializable) {
    super(message);
    Intrinsics.checkNotNullParameter(code, "code");
    Intrinsics.checkNotNullParameter(message, "message");
    this.code = code;
    this.details = serializable;
  }
}
