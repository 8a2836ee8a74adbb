package camera.pigeon;

import kotlin.jvm.internal.Intrinsics;

public abstract class ProcessCameraProviderChannels {
    // Installs a handler on each channel, or clears it when no api is given
    public static void setUp(N4.f_2 binaryMessenger, S4.i0_2 api) {
        Intrinsics.checkNotNullParameter(binaryMessenger, "binaryMessenger");
        // With no api, S4.p_2(0) supplies the codec, so api.a is never read while handlers are
        // cleared.
        N4.m_2 messageChannelCodec = api != null ? api.a.b() : new S4.p_2(0);

        // Channel names must match the names the Dart side sends on, character for character.
        A3.j_2 getInstanceChannel = new A3.j_2(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.ProcessCameraProvider.getInstance", messageChannelCodec, null, 5);
        if (api != null) {
            // Indices 0 to 5 follow the channel order in this method. Keep each index paired with
            // its own channel.
            getInstanceChannel.P(new S4.b0_2(api, 0));
        } else {
            getInstanceChannel.P(null);
        }
        A3.j_2 getAvailableCameraInfosChannel = new A3.j_2(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.ProcessCameraProvider.getAvailableCameraInfos", messageChannelCodec, null, 5);
        if (api != null) {
            getAvailableCameraInfosChannel.P(new S4.b0_2(api, 1));
        } else {
            getAvailableCameraInfosChannel.P(null);
        }
        A3.j_2 bindToLifecycleChannel = new A3.j_2(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.ProcessCameraProvider.bindToLifecycle", messageChannelCodec, null, 5);
        if (api != null) {
            bindToLifecycleChannel.P(new S4.b0_2(api, 2));
        } else {
            bindToLifecycleChannel.P(null);
        }
        A3.j_2 isBoundChannel = new A3.j_2(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.ProcessCameraProvider.isBound", messageChannelCodec, null, 5);
        if (api != null) {
            isBoundChannel.P(new S4.b0_2(api, 3));
        } else {
            isBoundChannel.P(null);
        }
        A3.j_2 unbindChannel = new A3.j_2(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.ProcessCameraProvider.unbind", messageChannelCodec, null, 5);
        if (api != null) {
            unbindChannel.P(new S4.b0_2(api, 4));
        } else {
            unbindChannel.P(null);
        }
        A3.j_2 unbindAllChannel = new A3.j_2(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.ProcessCameraProvider.unbindAll", messageChannelCodec, null, 5);
        if (api != null) {
            unbindAllChannel.P(new S4.b0_2(api, 5));
        } else {
            unbindAllChannel.P(null);
        }
    }
}
