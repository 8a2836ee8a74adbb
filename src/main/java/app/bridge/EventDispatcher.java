/*
 * Takes the single argument of a one-argument callback and re-posts the work to the
 * MediaSessionBridge's main handler. Kind 0 reads the argument as a Boolean and posts a
 * MediaResultRunnable with tag 6; any other kind reads it as a package name and posts a
 * TaskDispatcher with tag 23.
 */
package app.bridge;

import app.platform.dispatch.MediaResultRunnable;
import app.functions.UnaryFunction;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class EventDispatcher implements UnaryFunction {
    public final MediaSessionBridge owner;
    public final int kind;

    public EventDispatcher(MediaSessionBridge mediaSessionBridge, int i) {
        this.kind = i;
        this.owner = mediaSessionBridge;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // Unboxing throws if obj is null or is not a Boolean, and then nothing is posted.
                boolean booleanValue = ((Boolean) obj).booleanValue();
                MediaSessionBridge mediaSessionBridge = this.owner;
                mediaSessionBridge.mainHandler.post(new MediaResultRunnable(6, mediaSessionBridge, booleanValue));
                return Unit.INSTANCE;
            default:
                String str = (String) obj;
                // A null package name fails here with Kotlin's null-parameter exception before
                // anything reaches the handler.
                Intrinsics.checkNotNullParameter(str, "packageName");
                MediaSessionBridge mediaSessionBridge2 = this.owner;
                mediaSessionBridge2.mainHandler.post(new org.apache.tika.pipes.async.TaskDispatcher(mediaSessionBridge2, str, 23));
                return Unit.INSTANCE;
        }
    }
}
