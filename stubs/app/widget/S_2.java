// Stand-in for media3's Assertions (obfuscated name): p = checkState.
package app.widget;

public final class S_2 {
    private S_2() {
    }

    public static void p(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
