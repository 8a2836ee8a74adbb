package app.compat;

import kotlin.jvm.internal.Intrinsics;

public abstract class CoroutineContextKeyUtil {
   public static m5.h_2 minusKey(m5.f_2 element, m5.g_2 key) {
      Intrinsics.checkNotNullParameter(key, "key");
      // element is returned unchanged unless its key equals key.
      return Intrinsics.areEqual(element.getKey(), key) ? m5.i.a : element;
   }
}
