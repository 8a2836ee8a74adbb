/*
 * A Function0 that can also be called as get(), which only forwards to invoke() and hands back its
 * result unchanged.
 */
package app.suppliers;

import kotlin.jvm.functions.Function0;

/**
 * A step that a Wi-Fi download request runs on its own executor. get() may throw IOException
 * without declaring it (Kotlin bodies do).
 */
public interface ThrowingSupplier extends Function0<Object> {
    default Object get() {
        return invoke();
    }
}
