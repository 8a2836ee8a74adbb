// Stand-in for kotlin.collections.CollectionsKt (joinToString, sortedWith, toList) under an obfuscated name; hands on to kotlin-stdlib.
package j5;

import java.util.Comparator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class i {
    private i() {}

    /** joinToString; null prefix and postfix mean none. The last argument is the compiler's default-argument mask. */
    public static String r(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int defaults) {
        return CollectionsKt.joinToString(items, separator, prefix == null ? "" : prefix, postfix == null ? "" : postfix, -1, "...", transform);
    }

    public static <T> List<T> v(Iterable<? extends T> items, Comparator<? super T> comparator) { return CollectionsKt.sortedWith(items, comparator); }

    public static <T> List<T> y(Iterable<? extends T> items) { return CollectionsKt.toList(items); }
}
