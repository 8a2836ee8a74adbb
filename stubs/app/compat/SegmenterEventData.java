// Stand-in for ML Kit's subject-segmenter telemetry event (the fields its encoder writes) under a made-up name; members only.
package app.compat;

public final class SegmenterEventData {
    public Object errorCode;
    public Object isColdCall;
    public Object subjectSegmenterOptions;
}
