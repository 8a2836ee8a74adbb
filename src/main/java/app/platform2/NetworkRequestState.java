package app.platform2;

import io.flutter.plugin.common.EventChannel;

/**
 * Per-watch state shared by the callback and its owner. generation names the watch and sink
 * receives its events.
 */
public final class NetworkRequestState {

    public RuntimeException error;
    public NetworkCallbackImpl callback;
    public final long generation;
    public boolean stopRequested;
    public boolean stopped;
    public boolean released;
    public final EventChannel.EventSink sink;
    public RuntimeException closeError;

    public NetworkRequestState(long generation, EventChannel.EventSink sink) {
        this.generation = generation;
        this.sink = sink;
    }
}
