/*
 * Removes a key from a single coroutine context element: the result is EmptyCoroutineContext when
 * the element's own key equals key, otherwise the element unchanged.
 */
package app.compat;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

public abstract class CoroutineContextKeyUtil {
   public static CoroutineContext minusKey(CoroutineContext.Element element, CoroutineContext.Key<?> key) {
      Intrinsics.checkNotNullParameter(key, "key");
      return Intrinsics.areEqual(element.getKey(), key) ? EmptyCoroutineContext.INSTANCE : element;
   }
}
