package camera.pigeon;

import kotlin.jvm.internal.Intrinsics;

public abstract class QualitySelectorChannels {
    // Installs a handler on each channel, or clears it when no api is given
    public static void setUp(N4.f_2 binaryMessenger, S4.i0_2 api) {
        Intrinsics.checkNotNullParameter(binaryMessenger, "binaryMessenger");
        // With no api, S4.p_2(0) gives the codec, so api.a is not touched.
        N4.m_2 messageChannelCodec = api != null ? api.a.b() : new S4.p_2(0);
        A3.j_2 fromChannel = new A3.j_2(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.QualitySelector.from", messageChannelCodec, null, 5);
        if (api != null) {
            // Indices 0 to 2 pair with from, fromOrderedList and getResolution. Keep each index
            // with its channel.
            fromChannel.P(new S4.c0_2(api, 0));
        } else {
            fromChannel.P(null);
        }
        A3.j_2 fromOrderedListChannel = new A3.j_2(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.QualitySelector.fromOrderedList", messageChannelCodec, null, 5);
        if (api != null) {
            fromOrderedListChannel.P(new S4.c0_2(api, 1));
        } else {
            fromOrderedListChannel.P(null);
        }
        A3.j_2 getResolutionChannel = new A3.j_2(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.QualitySelector.getResolution", messageChannelCodec, null, 5);
        if (api != null) {
            getResolutionChannel.P(new S4.c0_2(api, 2));
        } else {
            getResolutionChannel.P(null);
        }
    }
}
