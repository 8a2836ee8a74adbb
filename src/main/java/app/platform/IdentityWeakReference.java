/*
 * A weak reference that compares by the identity of the object it points to, so it can serve as a
 * key in hash-based collections without keeping that object alive. Equality follows the referent
 * while it exists, and the hash is fixed when the reference is created.
 */
package app.platform;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

public final class IdentityWeakReference extends WeakReference {
   /**
    * Computed once in the constructor, so the hash stays the same after the referent is collected
    * and the entry can still be found and removed.
    */
   public final int identityHash;

   @Override
   public boolean equals(Object other) {
      // While the referent is alive, another reference is equal only if it points to the same
      // object (==). Once the referent has been cleared, the reference is equal only to itself.
      Object referent = this.get();
      if (referent != null) {
         if (!(other instanceof IdentityWeakReference) || ((IdentityWeakReference)other).get() != referent) {
            return false;
         }
      } else if (other != this) {
         return false;
      }

      return true;
   }

   @Override
   public int hashCode() {
      return this.identityHash;
   }

   public IdentityWeakReference(Object instance) {
      this(instance, (ReferenceQueue)null);
   }

   public IdentityWeakReference(Object instance, ReferenceQueue queue) {
      super(instance, queue);
      Intrinsics.checkNotNullParameter(instance, "instance");
      this.identityHash = System.identityHashCode(instance);
   }
}
