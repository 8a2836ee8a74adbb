// Stand-in for the Play services client settings (default looper and executor).
package messages;

public final class ExecutorProvider {
    public static final ExecutorProvider INSTANCE = new ExecutorProvider();

    private ExecutorProvider() {
    }
}
