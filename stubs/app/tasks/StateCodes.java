// Stand-in for R8's unboxed-enum ordinal helper for Guava's AbstractIterator.State: values 1..n give ordinals 0..n-1.
package app.tasks;

public final class StateCodes {
    private StateCodes() {
    }

    public static int code(int state) {
        return state - 1;
    }
}
