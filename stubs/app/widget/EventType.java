// Stand-in for the ML Kit logging enum of event types.
package app.widget;

public enum EventType {
    ON_DEVICE_SUBJECT_SEGMENTATION_CREATE
}
