/*
 * Wraps one result value that is either a plain value or a d_2 failure marker. The static a pulls
 * the throwable out of a failure value and returns null for anything else. toString prints
 * failures through d_2 and other values as "Success(value)".
 */
package c5;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class e_2 implements Serializable {
   public final Object q;

   public e_2(Object value) {
      this.q = value;
   }

   /**
    * Expects the raw stored value, such as q. An e_2 instance is not a d_2, so passing one yields
    * null.
    */
   public static final Throwable a(Object value) {
      if (value instanceof d_2) {
         return ((d_2) value).q;
      }
      return null;
   }

   @Override
   public final boolean equals(Object o) {
      if (o instanceof e_2) {
         Object otherValue = ((e_2) o).q;
         if (Intrinsics.areEqual(this.q, otherValue)) {
            return true;
         }
      }

      return false;
   }

   @Override
   public final int hashCode() {
      Object value = this.q;
      // A null value hashes to 0.
      if (value == null) {
         return 0;
      }
      return value.hashCode();
   }

   @Override
   public final String toString() {
      Object value = this.q;
      if (value instanceof d_2) {
         return ((d_2) value).toString();
      }
      return "Success(" + value + ")";
   }
}
