package app.suppliers;

/**
 * A step that a Wi-Fi download request runs on its own executor. get() may throw IOException
 * without declaring it (Kotlin bodies do).
 */
public interface ThrowingSupplier extends p5.a_2 {
    default Object get() {
        return b();
    }
}
