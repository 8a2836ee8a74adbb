// Stand-in for the webview_flutter plugin's instance manager under a made-up name (CallbackTask kinds 0 and 1, which nothing builds); members only, no behaviour.
package instances;

public class InstanceManager {
    public boolean containsInstance(Object instance) {
        return false;
    }
}
