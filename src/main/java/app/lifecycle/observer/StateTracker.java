package app.lifecycle.observer;

import io.flutter.plugin.common.EventChannel;

import android.os.Handler;
import android.os.Looper;

import state.State;

import app.bridge.BitmapCacheTask;

/**
 * Tracks the current State and, on every change, posts the new state together
 * with the current listener to the main thread.
 */
public final class StateTracker implements EventChannel.StreamHandler
{
    public State    state    = State.STOP;
    public volatile EventChannel.EventSink listener;
    public volatile boolean   locked;
    public final Handler    handler  = new Handler(Looper.getMainLooper());

    public final void setState(State state)
    {
        // Setting the same state again posts nothing; only real changes reach the main thread.
        if(this.state != state)
        {
            this.state = state;
            // Read once so the task keeps this change's listener, possibly null, even if it
            // detaches before the task runs.
            EventChannel.EventSink listener = this.listener;
            handler.post(new BitmapCacheTask(this, listener, state, 13));
        }
    }

    @Override
    public final void onListen(Object args, EventChannel.EventSink eventSink)
    {
        if(!locked)
        {
            listener = eventSink;
        }
    }

    @Override
    public final void onCancel(Object args)
    {
        listener = null;
    }
}
