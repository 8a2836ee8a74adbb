package c5;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class f_2 implements Serializable {
   public p5.a_2 q;
   /**
    * Volatile so the unlocked first read sees a fully stored result. It holds h.a until
    * initialized.
    */
   public volatile Object r;
   public final Object s;

   public f_2(p5.a_2 initializer) {
      this.q = initializer;
      this.r = h.a;
      // Locks on the instance itself.
      this.s = this;
   }

   // Double-checked initialization: the initializer runs once and is then released
   public final Object a() {
      Object value = this.r;
      h uninitialized = h.a;
      if (value != uninitialized) {
         return value;
      }
      Object result;
      synchronized (this.s) {
         result = this.r;
         if (result == uninitialized) {
            p5.a_2 initializer = this.q;
            Intrinsics.checkNotNull(initializer);
            result = initializer.b();
            this.r = result;
            // Releases the initializer and what it captured. It is never read again once r is set.
            this.q = null;
         }
      }
      return result;
   }

   @Override
   public final String toString() {
      // Reports without running the initializer.
      if (this.r != h.a) {
         return String.valueOf(this.a());
      }
      return "Lazy value not initialized yet.";
   }
}
