/*
 * Registers or removes the handlers for three QualitySelector calls on a Flutter binary messenger.
 * All channels share one codec, taken from the api or, when there is no api, a new S4.p_2(0). Each
 * handler is an S4.c0_2 built from the api and an index.
 */
package camera.pigeon;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import kotlin.jvm.internal.Intrinsics;

public abstract class QualitySelectorChannels {
    // Installs a handler on each channel, or clears it when no api is given
    public static void setUp(BinaryMessenger binaryMessenger, S4.i0_2 api) {
        Intrinsics.checkNotNullParameter(binaryMessenger, "binaryMessenger");
        MessageCodec<Object> messageChannelCodec = api != null ? api.a.b() : new S4.p_2(0);
        BasicMessageChannel<Object> fromChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.QualitySelector.from", messageChannelCodec);
        if (api != null) {
            // The indexes pair with the channel names: 0 from, 1 fromOrderedList, 2 getResolution;
            // keep them in step when editing.
            fromChannel.setMessageHandler(new S4.c0_2(api, 0));
        } else {
            // With a null api, the same channel names are created only to clear their handlers.
            fromChannel.setMessageHandler(null);
        }
        BasicMessageChannel<Object> fromOrderedListChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.QualitySelector.fromOrderedList", messageChannelCodec);
        if (api != null) {
            fromOrderedListChannel.setMessageHandler(new S4.c0_2(api, 1));
        } else {
            fromOrderedListChannel.setMessageHandler(null);
        }
        BasicMessageChannel<Object> getResolutionChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.QualitySelector.getResolution", messageChannelCodec);
        if (api != null) {
            getResolutionChannel.setMessageHandler(new S4.c0_2(api, 2));
        } else {
            getResolutionChannel.setMessageHandler(null);
        }
    }
}
