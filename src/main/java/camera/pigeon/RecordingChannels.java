package camera.pigeon;

import kotlin.jvm.internal.Intrinsics;

public abstract class RecordingChannels {
    // Installs a handler on each channel, or clears it when no api is given
    public static void setUp(N4.f_2 binaryMessenger, S4.i0_2 api) {
        Intrinsics.checkNotNullParameter(binaryMessenger, "binaryMessenger");
        // With no api, S4.p_2(0) gives the codec, so api.a is not read.
        N4.m_2 messageChannelCodec = api != null ? api.a.b() : new S4.p_2(0);
        A3.j_2 closeChannel = new A3.j_2(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.Recording.close", messageChannelCodec, null, 5);
        if (api != null) {
            // Indices 0 to 3 pair with close, pause, resume and stop, in that order. Keep each
            // index with its channel.
            closeChannel.P(new S4.e0_2(api, 0));
        } else {
            closeChannel.P(null);
        }
        A3.j_2 pauseChannel = new A3.j_2(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.Recording.pause", messageChannelCodec, null, 5);
        if (api != null) {
            pauseChannel.P(new S4.e0_2(api, 1));
        } else {
            pauseChannel.P(null);
        }
        A3.j_2 resumeChannel = new A3.j_2(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.Recording.resume", messageChannelCodec, null, 5);
        if (api != null) {
            resumeChannel.P(new S4.e0_2(api, 2));
        } else {
            resumeChannel.P(null);
        }
        A3.j_2 stopChannel = new A3.j_2(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.Recording.stop", messageChannelCodec, null, 5);
        if (api != null) {
            stopChannel.P(new S4.e0_2(api, 3));
        } else {
            stopChannel.P(null);
        }
    }
}
