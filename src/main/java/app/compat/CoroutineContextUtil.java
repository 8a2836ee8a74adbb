package app.compat;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

public abstract class CoroutineContextUtil {
   /**
    * Returns base unchanged when context is EmptyCoroutineContext. Otherwise context is folded onto
    * base.
    */
   public static CoroutineContext plus(CoroutineContext base, CoroutineContext context) {
      Intrinsics.checkNotNullParameter(context, "context");
      return context == EmptyCoroutineContext.INSTANCE ? base : context.fold(base, (acc, element) -> acc.plus(element));
   }
}
