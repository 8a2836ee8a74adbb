// Stand-in for kotlin.TuplesKt.to under a made-up name (key first), making a kv.KeyValue.
package app.compat;

import kv.KeyValue;

public final class KeyValueFactory {
    private KeyValueFactory() {}

    public static KeyValue of(Object key, Object value) { return new KeyValue<>(key, value); }
}
