// Stand-in for kotlin.Pair under a made-up name (fields a/b); maps built from it hand on to kotlin.collections.MapsKt.
package i5;

import java.util.Objects;

import kotlin.Pair;

public final class c_2<A, B> {
    public final A a;
    public final B b;

    public c_2(A a, B b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof c_2 && Objects.equals(a, ((c_2<?, ?>) o).a) && Objects.equals(b, ((c_2<?, ?>) o).b);
    }

    @Override
    public int hashCode() { return new Pair<>(a, b).hashCode(); }

    @Override
    public String toString() { return new Pair<>(a, b).toString(); }
}
