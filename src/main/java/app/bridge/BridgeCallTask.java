/*
 * Lets MediaBridge queue a provider call on an executor. run passes the call, the bridge, the
 * video flag and the result unchanged to MediaBridge.runBackgroundCall, so each task carries
 * exactly one call.
 */
package app.bridge;

import io.flutter.plugin.common.MethodCall;
import app.platform2.MediaBridge;
import io.flutter.plugin.common.MethodChannel;

/** Runs one of MediaBridge's provider calls on its executor. */
public final class BridgeCallTask implements Runnable {
    public final MethodCall call;
    public final MediaBridge bridge;
    public final boolean video;
    public final MethodChannel.Result result;

    public BridgeCallTask(MethodCall call, MediaBridge bridge, boolean video, MethodChannel.Result result) {
        this.call = call;
        this.bridge = bridge;
        this.video = video;
        this.result = result;
    }

    @Override
    public void run() {
        MediaBridge.runBackgroundCall(call, bridge, video, result);
    }
}
