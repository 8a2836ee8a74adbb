package app.audio;

import android.support.v4.media.session.t_2;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.platform.v_2;

import N4.f_2;
import N4.g_2;
import N4.h;

public final class StreamHandlerImpl implements g_2 {
    public h eventSink;

    /**
     * Registers itself on the named channel through v_2 at construction; events and errors are
     * dropped until eventSink is set.
     */
    public StreamHandlerImpl(f_2 messenger, String method) {
        new t_2(messenger, method).O(new v_2(this, 21));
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
            t_2 handler = (t_2) eventSink.c;
            // getAndSet limits cancelling to once per sink, and the channel handler is cleared
            // only while this sink is still the active one, so a newer sink stays attached.
            if (!((AtomicBoolean) eventSink.b).getAndSet(true) && ((AtomicReference) handler.s).get() == eventSink) {
                t_2 channel = (t_2) handler.t;
                ((f_2) channel.r).d((String) channel.s, null);
            }
        }
    }
}
