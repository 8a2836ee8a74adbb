/*
 * Carries a plugin, a payload and a kind, acts when invoked and always returns Unit. Kind 5 posts
 * the result's success to the plugin's main handler instead of answering on the calling thread.
 * Every other kind is treated as an event: the payload is cast to Map and sent to the plugin's
 * sink.
 */
package r;

import app.bridge.UsbWheelPlugin;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * A USB wheel callback run on the main thread. Kind 4 (plugin, event map) sends the event to the
 * listener unless the plugin is disposed; kind 5 (plugin, result) answers a disconnect call once its
 * cleanup is done. It is a Function0 under both names the code calls it by ({@code invoke()} and
 * {@code call()}).
 */
public final class EventCallable implements functions.Callable {
    public final UsbWheelPlugin plugin;
    public final Object payload;
    public final int kind;

    public EventCallable(UsbWheelPlugin plugin, Object payload, int kind) {
        this.plugin = plugin;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        if (kind == 5) {
            plugin.mainHandler.post(() -> ((MethodChannel.Result) payload).success(null));
            return kotlin.Unit.INSTANCE;
        }
        // A disposed plugin or a missing sink drops the event without any reply.
        if (!plugin.disposed) {
            EventChannel.EventSink sink = plugin.eventSink;
            if (sink != null) sink.success((Map) payload);
        }
        return kotlin.Unit.INSTANCE;
    }
}
