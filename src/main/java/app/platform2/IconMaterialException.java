/*
 * Checked exception that carries an error code string and optional details next to its message, so
 * callers can report a conversion failure.
 */
package app.platform2;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class IconMaterialException extends Exception {
    public final String code;
    public final Object details;

    /**
     * The one-argument form uses code no_subject and null details.
     */
    public IconMaterialException(String str) {
        this("no_subject", str, null);
    }

    public IconMaterialException(String code, String message, Serializable serializable) {
        super(message);
        // A null code or message fails here through Kotlin's parameter check, before either field
        // is set.
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(message, "message");
        this.code = code;
        this.details = serializable;
    }
}
