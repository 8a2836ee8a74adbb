// Stand-in for kotlin.Pair under a made-up name (fields key/value); the same as app.base.KeyValue.
package tuples;

public final class KeyValue<A, B> extends app.base.KeyValue<A, B> {
    public KeyValue(A key, B value) {
        super(key, value);
    }
}
