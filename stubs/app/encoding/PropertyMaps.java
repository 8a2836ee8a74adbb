// Stand-in for firebase-encoders' FieldDescriptor property-map copy under a made-up name; members only.
package app.encoding;

public final class PropertyMaps {
    private PropertyMaps() {}

    public static java.util.Map copyOf(java.util.HashMap properties) {
        return java.util.Collections.unmodifiableMap(new java.util.HashMap(properties));
    }
}
