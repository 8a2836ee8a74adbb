// Stand-in for kotlin.collections.CollectionsKt.listOf(element) under an obfuscated name; hands on to kotlin-stdlib.
package app.compat;

import java.util.List;
import kotlin.collections.CollectionsKt;

public final class Q_2 {
    private Q_2() {}

    public static List b(Object element) {
        return CollectionsKt.listOf(element);
    }
}
