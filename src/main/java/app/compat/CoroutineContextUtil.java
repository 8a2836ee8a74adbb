package app.compat;

import kotlin.jvm.internal.Intrinsics;

public abstract class CoroutineContextUtil {
   /**
    * Returns base unchanged when context is m5.i.a. Otherwise context is folded onto base.
    */
   public static m5.h_2 plus(m5.h_2 base, m5.h_2 context) {
      Intrinsics.checkNotNullParameter(context, "context");
      return context == m5.i.a ? base : (m5.h_2)context.fold(base, new G5.m_2(7));
   }
}
