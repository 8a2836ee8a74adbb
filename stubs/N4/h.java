// Stand-in for the Flutter embedding's EventChannel sink implementation.
package N4;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

import io.flutter.plugin.common.EventChannel;

/**
 * The sink that the stand-in event channel hands to a stream handler. Events go to the runner's
 * sink while this sink is the channel's active one and the stream has not ended; like the
 * embedding it must be used on the main thread. Field b is the "ended" flag, field c the
 * channel's {@link EventChannel.IncomingStreamRequestHandler}.
 */
public class h implements EventChannel.EventSink {

    public final AtomicBoolean b = new AtomicBoolean(false);
    public final Object c;
    private final EventChannel.EventSink dartSink;

    public h(EventChannel.IncomingStreamRequestHandler request, EventChannel.EventSink dartSink) {
        this.c = request;
        this.dartSink = dartSink;
    }

    private boolean active() {
        if (!Looper.getMainLooper().isCurrentThread()) {
            throw new IllegalStateException("Methods marked with @UiThread must be executed on the main thread. Current thread: "
                    + Thread.currentThread().getName());
        }
        return !b.get() && ((EventChannel.IncomingStreamRequestHandler) c).activeSink.get() == this;
    }

    @Override
    public void success(Object event) {
        if (active()) {
            dartSink.success(event);
        }
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        if (active()) {
            dartSink.error(errorCode, errorMessage, errorDetails);
        }
    }

    @Override
    public void endOfStream() {
        // An inactive sink's end is dropped without setting b, whereas Flutter's sink sets its
        // ended flag first, even when it is no longer the active one.
        if (active() && !b.getAndSet(true)) {
            dartSink.endOfStream();
        }
    }
}
