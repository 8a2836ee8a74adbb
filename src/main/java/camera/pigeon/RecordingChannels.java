/*
 * Registers or removes the handlers for four Recording calls on a Flutter binary messenger. All
 * channels share one codec: the api's when given, and a new S4.p_2(0) otherwise. Each handler is
 * an S4.e0_2 built from the api and an index.
 */
package camera.pigeon;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import kotlin.jvm.internal.Intrinsics;

public abstract class RecordingChannels {
    // Installs a handler on each channel, or clears it when no api is given
    public static void setUp(BinaryMessenger binaryMessenger, S4.i0_2 api) {
        Intrinsics.checkNotNullParameter(binaryMessenger, "binaryMessenger");
        MessageCodec<Object> messageChannelCodec = api != null ? api.a.b() : new S4.p_2(0);
        BasicMessageChannel<Object> closeChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.Recording.close", messageChannelCodec);
        if (api != null) {
            // The indexes pair with the names: 0 close, 1 pause, 2 resume, 3 stop; the index is
            // the only difference between the handlers.
            closeChannel.setMessageHandler(new S4.e0_2(api, 0));
        } else {
            // A null api clears each handler, detaching any earlier one registered under the same
            // name.
            closeChannel.setMessageHandler(null);
        }
        BasicMessageChannel<Object> pauseChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.Recording.pause", messageChannelCodec);
        if (api != null) {
            pauseChannel.setMessageHandler(new S4.e0_2(api, 1));
        } else {
            pauseChannel.setMessageHandler(null);
        }
        BasicMessageChannel<Object> resumeChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.Recording.resume", messageChannelCodec);
        if (api != null) {
            resumeChannel.setMessageHandler(new S4.e0_2(api, 2));
        } else {
            resumeChannel.setMessageHandler(null);
        }
        BasicMessageChannel<Object> stopChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.Recording.stop", messageChannelCodec);
        if (api != null) {
            stopChannel.setMessageHandler(new S4.e0_2(api, 3));
        } else {
            stopChannel.setMessageHandler(null);
        }
    }
}
