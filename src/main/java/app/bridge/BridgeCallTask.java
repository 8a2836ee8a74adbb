package app.bridge;

import app.channel.MethodCall;
import app.platform2.MediaBridge;
import app.result.MethodResult;

/** Runs one of MediaBridge's provider calls on its executor. */
public final class BridgeCallTask implements Runnable {
    public final MethodCall call;
    public final MediaBridge bridge;
    public final boolean video;
    public final MethodResult result;

    public BridgeCallTask(MethodCall call, MediaBridge bridge, boolean video, MethodResult result) {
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
