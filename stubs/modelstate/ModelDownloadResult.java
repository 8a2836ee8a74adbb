// Stand-in for the Play services module install response (install session id, already installed).
package modelstate;

public final class ModelDownloadResult {
    public final int status;
    public final boolean alreadyInstalled;

    public ModelDownloadResult(int status, boolean alreadyInstalled) {
        this.status = status;
        this.alreadyInstalled = alreadyInstalled;
    }
}
