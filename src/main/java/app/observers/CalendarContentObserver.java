/*
 * Turns provider change notifications into empty events on the owner's Flutter event stream. kind
 * picks the owner type whose eventSink field is read, and that field is read at each change rather
 * than once.
 */
package app.observers;

import android.database.ContentObserver;
import android.os.Handler;

import app.platform2.CalendarHandler;
import app.platform2.ContactsHandler;
import app.platform2.MusicMetadataPlugin;
import io.flutter.plugin.common.EventChannel;

/**
 * Content observer shared by the calendar (kind 2), contacts (kind 3) and music library (kind 4)
 * change streams. On a change it sends a null event to the owner's current event sink; the
 * listener then reads the data again. Nothing is sent while the owner has no sink.
 */
public final class CalendarContentObserver extends ContentObserver {
    public final Object owner;
    public final int kind;

    public CalendarContentObserver(Object owner, Handler handler, int kind) {
        // Because a Handler is passed in, ContentObserver delivers onChange on that handler's
        // thread.
        super(handler);
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onChange(boolean selfChange) {
        EventChannel.EventSink sink;
        switch (kind) {
            case 2:
                sink = ((CalendarHandler) owner).eventSink;
                break;
            case 3:
                sink = ((ContactsHandler) owner).eventSink;
                break;
            // Kind 4 and any other unmatched kind read MusicMetadataPlugin, so a wrong owner type
            // fails with ClassCastException.
            default:
                sink = ((MusicMetadataPlugin) owner).eventSink;
                break;
        }
        if (sink != null) {
            sink.success(null);
        }
    }
}
