// Stand-in for the Play services argument check (Preconditions.checkArgument).
package validation;

public final class Checks {
    private Checks() {
    }

    public static void checkArgument(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
