/*
 * Static helpers that add a single coroutine context element to a context and remove it again by
 * key.
 */
package camera.pigeon;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

public abstract class ContextUtils {
    public static f5.h plus(f5.f_2 element, f5.h context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Merging is left to ContextMerger once the context has been checked as non-null.
        return ContextMerger.plus(element, context);
    }

    // Removing the element's own key leaves an empty context
    public static f5.h minusKey(f5.f_2 element, f5.g_2 key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // A key that does not match returns the element itself, unchanged.
        return Intrinsics.areEqual(element.getKey(), key) ? EmptyCoroutineContext.INSTANCE : element;
    }

    public static a3.t_2 cachedDispatcher;
}
