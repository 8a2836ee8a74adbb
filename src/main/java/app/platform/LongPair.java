/*
 * Immutable pair of two long values, x and y, fixed at construction.
 */
package app.platform;

public final class LongPair {
    public final long x;
    public final long y;

    public LongPair(long x, long y) {
        this.x = x;
        this.y = y;
    }
}
