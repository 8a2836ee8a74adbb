package app.compat;

public abstract class CoroutineContextUtil {
   /**
    * Returns base unchanged when context is m5.i.a. Otherwise context is folded onto base.
    */
   public static m5.h_2 plus(m5.h_2 base, m5.h_2 context) {
      x5.h_2.e(context, "context");
      return context == m5.i.a ? base : (m5.h_2)context.fold(base, new G5.m_2(7));
   }
}
