package app.lifecycle.observer;

import channel.EventSink;
import channel.MethodCallHandler;

import android.os.Handler;
import android.os.Looper;

/**
 * Holds the current event listener. While locked, newly attached listeners are ignored.
 */
public final class ListenerSlot implements MethodCallHandler
{
    public volatile   EventSink listener;
    public final      Handler   handler       = new Handler(Looper.getMainLooper());
    public volatile   boolean   locked;

    @Override
    public final void attach(Object args, EventSink eventSink)
    {
        // While locked, a new sink is dropped and the previous listener stays.
        if(!locked)
        {
            listener = eventSink;
        }
    }

    @Override
    public final void detach(Object args)
    {
        // Clears even while locked, so a locked slot can end up with no listener.
        listener = null;
    }
}
