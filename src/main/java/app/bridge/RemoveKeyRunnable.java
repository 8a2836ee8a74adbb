/*
 * Runnable that removes its key from store.cancellationSignals when run, so the entry for that key
 * is dropped at the point the runnable executes; kind 0 and any other kind do the same removal.
 */
package app.bridge;

public final class RemoveKeyRunnable implements Runnable {
    public final int kind;
    public final SystemMusicService store;
    public final String key;

    public RemoveKeyRunnable(SystemMusicService systemMusicService, String key, int kind) {
        this.kind = kind;
        this.store = systemMusicService;
        this.key = key;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                String key = this.key;
                this.store.cancellationSignals.remove(key);
                return;
            }
            default: {
                String key = this.key;
                this.store.cancellationSignals.remove(key);
                return;
            }
        }
    }
}
