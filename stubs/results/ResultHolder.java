// Stand-in for the webview_flutter plugin's pigeon result callback under a made-up name (CallbackTask kinds 0 and 1, which nothing builds); members only, no behaviour.
package results;

public final class ResultHolder {
    public ResultHolder(int kind) {
    }
}
