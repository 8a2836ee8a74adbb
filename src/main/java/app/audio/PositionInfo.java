/*
 * Immutable pair of a time in microseconds and an index; ZERO holds time 0 at index 0.
 */
package app.audio;

public final class PositionInfo {
    public static final PositionInfo ZERO = new PositionInfo(0L, 0);
    public final int index;
    public final long timeUs;

    public PositionInfo(long timeUs, int index) {
        this.index = index;
        this.timeUs = timeUs;
    }
}
