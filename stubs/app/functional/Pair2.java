// Stand-in for kotlin.Pair under a made-up name (fields first/second); maps built from it hand on to kotlin.collections.MapsKt.
package app.functional;

import java.util.Objects;

import kotlin.Pair;

public final class Pair2<A, B> {
    public final A first;
    public final B second;

    public Pair2(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Pair2 && Objects.equals(first, ((Pair2<?, ?>) o).first) && Objects.equals(second, ((Pair2<?, ?>) o).second);
    }

    @Override
    public int hashCode() { return new Pair<>(first, second).hashCode(); }

    @Override
    public String toString() { return new Pair<>(first, second).toString(); }
}
