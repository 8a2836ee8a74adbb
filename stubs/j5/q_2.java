// Stand-in for kotlin.collections.EmptyList under an obfuscated name; a is kotlin's empty list.
package j5;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class q_2 {
    public static final List a = CollectionsKt.emptyList();

    private q_2() {}
}
