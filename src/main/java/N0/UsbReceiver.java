/*
 * Routes the USB wheel's broadcasts to its plugin. A granted permission queues a device check on
 * the plugin's connect executor, and a refusal is reported as a permission_denied error. An attach
 * is passed to onUsbAttached, and a detach tears down the current connection only when the
 * detached device is the one in use. Every broadcast is ignored once the plugin is disposed.
 */
package N0;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import app.bridge.DeviceCheckTask;
import app.bridge.UsbWheelPlugin;

/**
 * The USB wheel's broadcasts (kind 3): the answer to its permission request, and devices attached
 * and detached.
 */
public final class UsbReceiver extends BroadcastReceiver {
    public final UsbWheelPlugin plugin;
    public final int kind;

    public UsbReceiver(UsbWheelPlugin plugin, int kind) {
        this.plugin = plugin;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (plugin.disposed || intent == null) return;
        String action = intent.getAction();
        if ("com.lordatix.ultrapod.USB_WHEEL_PERMISSION".equals(action)) {
            // A permission answer that carries no device is dropped.
            UsbDevice device = UsbWheelPlugin.getDeviceFromIntent(intent);
            if (device == null) return;
            // A missing extra counts as a refusal, because the default is false.
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                try {
                    plugin.connectExecutor.execute(new DeviceCheckTask(plugin, device, 0));
                } catch (Throwable ignored) {
                    // The executor is shut down: nothing to connect.
                }
            } else {
                plugin.sendError("permission_denied", "USB permission was denied");
            }
        } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            plugin.onUsbAttached(intent);
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            UsbDevice device = UsbWheelPlugin.getDeviceFromIntent(intent);
            if (device == null) return;
            Long current = null;
            // The device comparison and the connection id are read in one locked block, so the id
            // belongs to the device that was matched.
            synchronized (plugin.lock) {
                if (plugin.usbDevice != null && plugin.usbDevice.getDeviceId() == device.getDeviceId()) {
                    current = plugin.connectionId;
                }
            }
            // Only the connection of the device that went is torn down.
            if (current != null) plugin.disconnectInternal(current, null);
        }
    }
}
