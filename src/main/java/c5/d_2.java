package c5;

import java.io.Serializable;

public final class d_2 implements Serializable {
   public final Throwable q;

   public d_2(Throwable exception) {
      q5.g_2.e(exception, "exception");
      this.q = exception;
   }

   @Override
   public final boolean equals(Object o) {
      if (o instanceof d_2) {
         Throwable otherException = ((d_2) o).q;
         if (q5.g_2.a(this.q, otherException)) {
            return true;
         }
      }

      return false;
   }

   @Override
   public final int hashCode() {
      // Relies on q being non-null, as passed to the constructor.
      return this.q.hashCode();
   }

   @Override
   public final String toString() {
      return "Failure(" + this.q + ")";
   }
}
