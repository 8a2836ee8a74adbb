/*
 * Holds a value that a Function0 computes on first demand and that all threads share afterwards.
 * getValue reads the volatile field without a lock. Only while the field still holds the h.a
 * marker does it take the lock, check again and run the initializer, so concurrent first calls run
 * it once.
 */
package c5;

import java.io.Serializable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class SynchronizedLazyImpl implements Serializable {
   public Function0<?> initializer;
   /**
    * Volatile so the unlocked first read sees a fully stored result. It holds h.a until
    * initialized.
    */
   public volatile Object value;
   public final Object lock;

   public SynchronizedLazyImpl(Function0<?> initializer) {
      this.initializer = initializer;
      this.value = h.a;
      // Locks on the instance itself.
      this.lock = this;
   }

   // Double-checked initialization: the initializer runs once and is then released
   public final Object getValue() {
      Object value = this.value;
      h uninitialized = h.a;
      if (value != uninitialized) {
         return value;
      }
      Object result;
      synchronized (this.lock) {
         result = this.value;
         if (result == uninitialized) {
            Function0<?> initializer = this.initializer;
            // checkNotNull throws a NullPointerException if the constructor was given a null
            // initializer.
            Intrinsics.checkNotNull(initializer);
            // If the initializer throws, value keeps the marker and the initializer stays in
            // place, so the next getValue runs it again.
            result = initializer.invoke();
            this.value = result;
            // Releases the initializer and what it captured. It is never read again once value is set.
            this.initializer = null;
         }
      }
      return result;
   }

   @Override
   public final String toString() {
      // Reports without running the initializer.
      if (this.value != h.a) {
         return String.valueOf(this.getValue());
      }
      return "Lazy value not initialized yet.";
   }
}
