/*
 * Holds two nullable values in final fields, with value-based equality, hashing and a "(first,
 * second)" text form. Equality compares both slots with null-aware checks, and the hash is 31
 * times the first value's hash plus the second's.
 */
package c5;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class c_2 implements Serializable {
   public final Object q;
   public final Object r;

   public c_2(Object first, Object second) {
      this.q = first;
      this.r = second;
   }

   @Override
   public final boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (!(o instanceof c_2)) {
         return false;
      } else {
         c_2 other = (c_2) o;
         if (!Intrinsics.areEqual(this.q, other.q)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.r, other.r);
         }
      }
   }

   @Override
   public final int hashCode() {
      Object first = this.q;
      // A null value hashes as 0, so (null, null) hashes to 0 and (a, null) hashes to 31 times a's
      // hash.
      int result = (first == null ? 0 : first.hashCode()) * 31;
      Object second = this.r;
      return result + (second != null ? second.hashCode() : 0);
   }

   @Override
   public final String toString() {
      return "(" + this.q + ", " + this.r + ")";
   }
}
