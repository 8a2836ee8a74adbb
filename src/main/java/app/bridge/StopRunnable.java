/*
 * Runnable that calls stop on a held BridgeHost when run, so a stop can be posted to another
 * thread; every kind value leads to the same call.
 */
package app.bridge;

public final class StopRunnable implements Runnable {
    public final int kind;
    public final BridgeHost host;

    public StopRunnable(BridgeHost bridgeService, int kind) {
        this.kind = kind;
        this.host = bridgeService;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        BridgeHost bridgeService = this.host;
        switch (kind) {
            case 0:
                bridgeService.stop();
                return;
            case 1:
                bridgeService.stop();
                return;
            case 2:
                bridgeService.stop();
                return;
            default:
                bridgeService.stop();
                return;
        }
    }
}
