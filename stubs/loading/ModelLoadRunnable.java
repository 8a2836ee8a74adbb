// Stand-in for the ML Kit logging task that records a segmenter event; it only writes a debug log line.
package loading;

import android.util.Log;

import app.widget.EventType;
import app.widget.SegmenterSession;
import runners.ModelRunner;

public final class ModelLoadRunnable implements Runnable {
    public final SegmenterSession session;
    public final ModelRunner event;
    public final EventType type;
    public final long sessionId;

    public ModelLoadRunnable(SegmenterSession session, ModelRunner event, EventType type, long sessionId) {
        this.session = session;
        this.event = event;
        this.type = type;
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        Log.d("SubjectSegmenter", type + " session " + sessionId + " model " + event.options.modelType);
    }
}
