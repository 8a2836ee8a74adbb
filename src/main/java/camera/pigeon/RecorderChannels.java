package camera.pigeon;

import kotlin.jvm.internal.Intrinsics;

public abstract class RecorderChannels {
    // Installs a handler on each channel, or clears it when no api is given
    public static void setUp(N4.f_2 binaryMessenger, S4.i0_2 api) {
        Intrinsics.checkNotNullParameter(binaryMessenger, "binaryMessenger");
        // With no api, S4.p_2(0) supplies the codec, so api.a is never read while handlers are
        // cleared.
        N4.m_2 messageChannelCodec = api != null ? api.a.b() : new S4.p_2(0);
        // Each channel name must equal the name the Dart side sends on.
        A3.j_2 defaultConstructorChannel = new A3.j_2(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.Recorder.pigeon_defaultConstructor", messageChannelCodec, null, 5);
        if (api != null) {
            // Indices 0 to 4 follow the channel order in this method: defaultConstructor,
            // getAspectRatio, getTargetVideoEncodingBitRate, getQualitySelector, prepareRecording.
            // Keep each index with its channel.
            defaultConstructorChannel.P(new S4.d0_2(api, 0));
        } else {
            defaultConstructorChannel.P(null);
        }
        A3.j_2 getAspectRatioChannel = new A3.j_2(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.Recorder.getAspectRatio", messageChannelCodec, null, 5);
        if (api != null) {
            getAspectRatioChannel.P(new S4.d0_2(api, 1));
        } else {
            getAspectRatioChannel.P(null);
        }
        A3.j_2 getTargetVideoEncodingBitRateChannel = new A3.j_2(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.Recorder.getTargetVideoEncodingBitRate", messageChannelCodec, null, 5);
        if (api != null) {
            getTargetVideoEncodingBitRateChannel.P(new S4.d0_2(api, 2));
        } else {
            getTargetVideoEncodingBitRateChannel.P(null);
        }
        A3.j_2 getQualitySelectorChannel = new A3.j_2(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.Recorder.getQualitySelector", messageChannelCodec, null, 5);
        if (api != null) {
            getQualitySelectorChannel.P(new S4.d0_2(api, 3));
        } else {
            getQualitySelectorChannel.P(null);
        }
        A3.j_2 prepareRecordingChannel = new A3.j_2(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.Recorder.prepareRecording", messageChannelCodec, null, 5);
        if (api != null) {
            prepareRecordingChannel.P(new S4.d0_2(api, 4));
        } else {
            prepareRecordingChannel.P(null);
        }
    }
}
