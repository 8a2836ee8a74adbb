package app.platform2;

import app.handlers.EventEmitter;

/**
 * Per-watch state shared by the callback and its owner. id names the watch and sink receives its
 * events.
 */
public final class NetworkRequestState {

    public RuntimeException error;
    public NetworkCallbackImpl callback;
    public final long id;
    public boolean watching;
    public boolean stopped;
    public boolean posted;
    public final EventEmitter sink;
    public RuntimeException stopError;

    public NetworkRequestState(long id, EventEmitter sink) {
        this.id = id;
        this.sink = sink;
    }
}
