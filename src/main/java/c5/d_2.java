/*
 * Wraps a non-null Throwable as a failure marker. Its equality and hash come from that throwable,
 * and it prints as "Failure(...)".
 */
package c5;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class d_2 implements Serializable {
   public final Throwable q;

   public d_2(Throwable exception) {
      // A null exception is rejected here, which lets hashCode call q.hashCode() without a null
      // check.
      Intrinsics.checkNotNullParameter(exception, "exception");
      this.q = exception;
   }

   @Override
   public final boolean equals(Object o) {
      if (o instanceof d_2) {
         Throwable otherException = ((d_2) o).q;
         if (Intrinsics.areEqual(this.q, otherException)) {
            return true;
         }
      }

      return false;
   }

   @Override
   public final int hashCode() {
      return this.q.hashCode();
   }

   @Override
   public final String toString() {
      return "Failure(" + this.q + ")";
   }
}
