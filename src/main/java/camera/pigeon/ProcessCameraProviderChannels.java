/*
 * Registers or removes the message handlers for six ProcessCameraProvider calls on a Flutter
 * binary messenger. One codec is picked up front and shared by every channel: the api's codec when
 * an api is given, otherwise a new S4.p_2(0). With an api, each channel gets an S4.b0_2 handler
 * made from the api and an index. With a null api, each channel's handler is set to null.
 */
package camera.pigeon;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import kotlin.jvm.internal.Intrinsics;

public abstract class ProcessCameraProviderChannels {
    // Installs a handler on each channel, or clears it when no api is given
    public static void setUp(BinaryMessenger binaryMessenger, S4.i0_2 api) {
        Intrinsics.checkNotNullParameter(binaryMessenger, "binaryMessenger");
        // The fallback codec lets the channels be built even when there is no api to supply a
        // codec.
        MessageCodec<Object> messageChannelCodec = api != null ? api.a.b() : new S4.p_2(0);

        BasicMessageChannel<Object> getInstanceChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.ProcessCameraProvider.getInstance", messageChannelCodec);
        if (api != null) {
            // The index is all that tells the handlers apart, so each name stays paired with its
            // number: 0 getInstance, 1 getAvailableCameraInfos, 2 bindToLifecycle, 3 isBound, 4
            // unbind, 5 unbindAll.
            getInstanceChannel.setMessageHandler(new S4.b0_2(api, 0));
        } else {
            // A null handler detaches whatever handler was registered under this channel name.
            getInstanceChannel.setMessageHandler(null);
        }
        BasicMessageChannel<Object> getAvailableCameraInfosChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.ProcessCameraProvider.getAvailableCameraInfos", messageChannelCodec);
        if (api != null) {
            getAvailableCameraInfosChannel.setMessageHandler(new S4.b0_2(api, 1));
        } else {
            getAvailableCameraInfosChannel.setMessageHandler(null);
        }
        BasicMessageChannel<Object> bindToLifecycleChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.ProcessCameraProvider.bindToLifecycle", messageChannelCodec);
        if (api != null) {
            bindToLifecycleChannel.setMessageHandler(new S4.b0_2(api, 2));
        } else {
            bindToLifecycleChannel.setMessageHandler(null);
        }
        BasicMessageChannel<Object> isBoundChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.ProcessCameraProvider.isBound", messageChannelCodec);
        if (api != null) {
            isBoundChannel.setMessageHandler(new S4.b0_2(api, 3));
        } else {
            isBoundChannel.setMessageHandler(null);
        }
        BasicMessageChannel<Object> unbindChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.ProcessCameraProvider.unbind", messageChannelCodec);
        if (api != null) {
            unbindChannel.setMessageHandler(new S4.b0_2(api, 4));
        } else {
            unbindChannel.setMessageHandler(null);
        }
        BasicMessageChannel<Object> unbindAllChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.ProcessCameraProvider.unbindAll", messageChannelCodec);
        if (api != null) {
            unbindAllChannel.setMessageHandler(new S4.b0_2(api, 5));
        } else {
            unbindAllChannel.setMessageHandler(null);
        }
    }
}
