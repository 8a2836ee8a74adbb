// Stand-in for kotlin.Pair under a made-up name (fields key/value); maps built from it hand on to kotlin.collections.MapsKt.
package app.base;

import java.util.Objects;

import kotlin.Pair;

public class KeyValue<A, B> {
    public final A key;
    public final B value;

    public KeyValue(A key, B value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof KeyValue && Objects.equals(key, ((KeyValue<?, ?>) o).key) && Objects.equals(value, ((KeyValue<?, ?>) o).value);
    }

    @Override
    public int hashCode() { return new Pair<>(key, value).hashCode(); }

    @Override
    public String toString() { return new Pair<>(key, value).toString(); }
}
