/*
 * Stores the event sink from Flutter's listen callback and clears it on cancel; setting locked
 * stops later listen calls from replacing the stored sink.
 */
package app.lifecycle.observer;

import io.flutter.plugin.common.EventChannel;

import android.os.Handler;
import android.os.Looper;

/**
 * Holds the current event listener. While locked, newly attached listeners are ignored.
 */
public final class ListenerSlot implements EventChannel.StreamHandler
{
    public volatile   EventChannel.EventSink listener;
    public final      Handler   handler       = new Handler(Looper.getMainLooper());
    public volatile   boolean   locked;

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
        // Runs even when locked, so a cancel empties the slot whatever the lock state.
        listener = null;
    }
}
