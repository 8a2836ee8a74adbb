/*
 * Runnable that calls runScheduledWork on the given coordinator. The kind value picks a switch
 * case, but every case, including the default, makes that same call, so kind never changes what
 * runs.
 */
package app.platform2;

public final class DelayedTask implements Runnable {
    public final int kind;
    public final DownloadCoordinator target;

    public DelayedTask(DownloadCoordinator target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                target.runScheduledWork();
                break;
            case 1:
                target.runScheduledWork();
                break;
            case 2:
                target.runScheduledWork();
                break;
            default:
                target.runScheduledWork();
                break;
        }
    }
}
