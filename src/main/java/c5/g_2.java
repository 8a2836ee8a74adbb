/*
 * Groups a Surface, its Size and a float array into one serializable value. Equality first
 * short-circuits on identity and then needs a matching surface, size and array. hashCode folds the
 * three values in that same order with multiplier 31.
 */
package c5;

import android.util.Size;
import android.view.Surface;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class g_2 implements Serializable {
   public final Object q;
   public final Object r;
   public final float[] s;

   public g_2(Surface surface, Size size, Object matrix) {
      this.q = surface;
      this.r = size;
      // matrix must be a float[] or null, because any other type makes this cast throw
      // ClassCastException.
      this.s = (float[]) matrix;
   }

   @Override
   public final boolean equals(Object o) {
      if (this != o) {
         if (o instanceof g_2) {
            g_2 other = (g_2) o;
            if (Intrinsics.areEqual(this.q, other.q) && Intrinsics.areEqual(this.r, other.r) && this.s.equals(other.s)) {
               return true;
            }
         }
         return false;
      }
      return true;
   }

   @Override
   public final int hashCode() {
      Object first = this.q;
      // The hash is ((31 * h(surface) + h(size)) * 31) + h(array), where a null surface or size
      // counts as 0.
      int result = (first == null ? 0 : first.hashCode()) * 31;
      Object second = this.r;
      int combined = (result + (second != null ? second.hashCode() : 0)) * 31;
      return this.s.hashCode() + combined;
   }

   @Override
   public final String toString() {
      return "(" + this.q + ", " + this.r + ", " + this.s + ")";
   }
}
