/*
 * An unchecked exception that carries an error code, a message and extra details back to the
 * caller.
 */
package app.platform;

public final class PlatformException extends RuntimeException {
   public final String code;
   public final String message;
   public final Object details;

   /**
    * Returns its own field, because the no-argument super constructor leaves the inherited message
    * null.
    */
   @Override
   public String getMessage() {
      return this.message;
   }

   public PlatformException(final String code, final String message, final String details) {
      this.code = code;
      this.message = message;
      this.details = details;
   }
}
