/*
 * Carries two main-thread follow-ups in one Runnable. kind fixes what target is cast to and what
 * value means.
 */
package app.platform.dispatch;

import app.bridge.MediaSessionBridge;

/**
 * Runs on the main thread. Kind 6 (bridge, connected): the notification listener connected or
 * disconnected; a listening bridge re-reads the active sessions (which needs the listener) and
 * pushes its status. Kind 7 (result, favorite): answers a favorite call with the flag.
 */
public final class MediaResultRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean value;

    public MediaResultRunnable(int kind, Object target, boolean value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public void run() {
        switch (kind) {
            case 6: {
                MediaSessionBridge bridge = (MediaSessionBridge) target;
                // A bridge that is not listening, or is waiting for permission, ignores listener
                // changes entirely.
                if (!bridge.listening || bridge.permissionPending) return;
                // Without the listener the session list cannot be read, so a disconnect leaves
                // the list as it was and only the status (now without access) is pushed.
                if (value) bridge.refreshSessions();
                // The status is pushed after any refresh, so it already reflects the re-read
                // session list.
                bridge.pushStatus(null);
                return;
            }
            // Here target must be a MethodChannel.Result, and the flag is answered exactly as it
            // came.
            case 7:
                ((io.flutter.plugin.common.MethodChannel.Result) target).success(value);
                return;
            default:
                // Any other kind throws on the main thread.
                throw new IllegalStateException("No task of kind " + kind);
        }
    }
}
