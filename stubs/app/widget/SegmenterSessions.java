// Stand-in for the ML Kit factory of subject segmenter logging sessions.
package app.widget;

public final class SegmenterSessions {
    private SegmenterSessions() {
    }

    public static SegmenterSession create() {
        return new SegmenterSession();
    }
}
