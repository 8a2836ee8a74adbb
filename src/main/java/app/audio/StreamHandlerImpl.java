package app.audio;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import java.util.concurrent.atomic.AtomicBoolean;

import app.platform.PlatformAdapter;

import N4.g_2;
import N4.h;

public final class StreamHandlerImpl implements g_2 {
    public h eventSink;

    /**
     * Registers itself on the named channel through PlatformAdapter at construction; events and errors are
     * dropped until eventSink is set.
     */
    public StreamHandlerImpl(BinaryMessenger messenger, String method) {
        new EventChannel(messenger, method).setStreamHandler(new PlatformAdapter(this, 21));
    }

    @Override // N4.g_2
    public final void a(String error, String errorCode, Object errorDetails) {
        h eventSink = this.eventSink;
        if (eventSink != null) {
            eventSink.a(error, errorCode, errorDetails);
        }
    }

    @Override // N4.g_2
    public final void b(Object obj) {
        h eventSink = this.eventSink;
        if (eventSink != null) {
            eventSink.b(obj);
        }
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
