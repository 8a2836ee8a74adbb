// Stand-in for the ML Kit logging enum of error codes.
package app.widget;

public enum ErrorCode {
    NO_ERROR
}
