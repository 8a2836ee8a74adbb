/*
 * An unchecked Error subclass that carries a message and, optionally, a cause.
 */
package c5;

public final class b_2 extends Error {
   public b_2(String message) {
      super(message);
   }

   public b_2(String message, Throwable cause) {
      super(message, cause);
   }
}
