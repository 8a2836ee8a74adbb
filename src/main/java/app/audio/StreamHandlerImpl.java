package app.audio;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import java.util.concurrent.atomic.AtomicBoolean;

import app.platform.PlatformAdapter;

import N4.h;

public final class StreamHandlerImpl implements EventChannel.EventSink {
    public h eventSink;

    /**
     * Registers itself on the named channel through PlatformAdapter at construction; events and errors are
     * dropped until eventSink is set.
     */
    public StreamHandlerImpl(BinaryMessenger messenger, String method) {
        new EventChannel(messenger, method).setStreamHandler(new PlatformAdapter(this, 21));
    }

    @Override
    public final void error(String error, String errorCode, Object errorDetails) {
        h eventSink = this.eventSink;
        if (eventSink != null) {
            eventSink.error(error, errorCode, errorDetails);
        }
    }

    @Override
    public final void success(Object obj) {
        h eventSink = this.eventSink;
        if (eventSink != null) {
            eventSink.success(obj);
        }
    }

    /** The stream of this handler is not ended from the host side. */
    @Override
    public final void endOfStream() {
    }

    public final void cancelListening() {
        h eventSink = this.eventSink;
        if (eventSink != null) {
            EventChannel.IncomingStreamRequestHandler handler = (EventChannel.IncomingStreamRequestHandler) eventSink.c;
            // getAndSet limits cancelling to once per sink, and the channel handler is cleared
            // only while this sink is still the active one, so a newer sink stays attached.
            if (!((AtomicBoolean) eventSink.b).getAndSet(true) && handler.activeSink.get() == eventSink) {
                EventChannel channel = handler.channel;
                channel.messenger.setMessageHandler(channel.name, null);
            }
        }
    }
}
