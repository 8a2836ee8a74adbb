// Stand-in for the ML Kit client logging session of the subject segmenter.
package app.widget;

import java.util.concurrent.atomic.AtomicLong;

public final class SegmenterSession {
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private final long id = NEXT_ID.getAndIncrement();

    public long sessionId() {
        return id;
    }
}
