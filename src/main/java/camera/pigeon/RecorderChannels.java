/*
 * Registers or removes the handlers for five Recorder calls on a Flutter binary messenger. Every
 * channel shares one codec: the api's when one is given, and a new S4.p_2(0) otherwise. With an
 * api, each channel gets an S4.d0_2 handler made from the api and an index; a null api sets every
 * handler to null instead.
 */
package camera.pigeon;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import kotlin.jvm.internal.Intrinsics;

public abstract class RecorderChannels {
    // Installs a handler on each channel, or clears it when no api is given
    public static void setUp(BinaryMessenger binaryMessenger, S4.i0_2 api) {
        Intrinsics.checkNotNullParameter(binaryMessenger, "binaryMessenger");
        // The codec is chosen once here so all five channels encode with the same one.
        MessageCodec<Object> messageChannelCodec = api != null ? api.a.b() : new S4.p_2(0);
        BasicMessageChannel<Object> defaultConstructorChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.Recorder.pigeon_defaultConstructor", messageChannelCodec);
        if (api != null) {
            // The indexes pair with the names: 0 pigeon_defaultConstructor, 1 getAspectRatio, 2
            // getTargetVideoEncodingBitRate, 3 getQualitySelector, 4 prepareRecording; the index
            // is the only difference between the handlers.
            defaultConstructorChannel.setMessageHandler(new S4.d0_2(api, 0));
        } else {
            // Clearing detaches any handler registered earlier under this name.
            defaultConstructorChannel.setMessageHandler(null);
        }
        BasicMessageChannel<Object> getAspectRatioChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.Recorder.getAspectRatio", messageChannelCodec);
        if (api != null) {
            getAspectRatioChannel.setMessageHandler(new S4.d0_2(api, 1));
        } else {
            getAspectRatioChannel.setMessageHandler(null);
        }
        BasicMessageChannel<Object> getTargetVideoEncodingBitRateChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.Recorder.getTargetVideoEncodingBitRate", messageChannelCodec);
        if (api != null) {
            getTargetVideoEncodingBitRateChannel.setMessageHandler(new S4.d0_2(api, 2));
        } else {
            getTargetVideoEncodingBitRateChannel.setMessageHandler(null);
        }
        BasicMessageChannel<Object> getQualitySelectorChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.Recorder.getQualitySelector", messageChannelCodec);
        if (api != null) {
            getQualitySelectorChannel.setMessageHandler(new S4.d0_2(api, 3));
        } else {
            getQualitySelectorChannel.setMessageHandler(null);
        }
        BasicMessageChannel<Object> prepareRecordingChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.Recorder.prepareRecording", messageChannelCodec);
        if (api != null) {
            prepareRecordingChannel.setMessageHandler(new S4.d0_2(api, 4));
        } else {
            prepareRecordingChannel.setMessageHandler(null);
        }
    }
}
