// Stand-in, members only, for a name that TaskDispatcher.kt (R8-merged runnable of the other build) reads in a kind nobody in the build constructs: the other version's pending network reply (kind 20; src/main/java/app/bridge/DelayedReply.java stays out as a duplicate).
package app.bridge;

public class DelayedReply {
    public boolean cancelled;
    public io.flutter.plugin.common.EventChannel.EventSink sink;
}
