// Stand-in for an R8-outlined step of a Kotlin data-class hashCode: (hash + value.hashCode()) * multiplier.
package B2;

public final class HashUtils {
    private HashUtils() {}

    public static int combine(int hash, int multiplier, Object value) {
        return (hash + (value == null ? 0 : value.hashCode())) * multiplier;
    }
}
