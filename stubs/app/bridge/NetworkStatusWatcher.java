// Stand-in, members only, for a name that TaskDispatcher.kt (R8-merged runnable of the other build) reads in a kind nobody in the build constructs: the other version's network-status watcher (kind 20).
package app.bridge;

public class NetworkStatusWatcher {
    public Object pendingReply;

    public Object currentStatus() { return null; }
}
