/*
 * A Runnable that connects the captured UsbDevice through its UsbWheelPlugin when run, unless the
 * plugin has been disposed by then; both kind branches behave the same.
 */
package app.bridge;

import android.hardware.usb.UsbDevice;

public final class DeviceCheckTask implements Runnable {
    public final UsbDevice device;
    public final UsbWheelPlugin owner;
    public final int kind;

    public DeviceCheckTask(UsbWheelPlugin usbWheelPlugin, UsbDevice usbDevice, int i) {
        this.kind = i;
        this.owner = usbWheelPlugin;
        this.device = usbDevice;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                UsbWheelPlugin usbWheelPlugin = this.owner;
                UsbDevice usbDevice = this.device;
                // The disposed flag is read when the task runs, not when it is created, so a task
                // queued before disposal does nothing instead of connecting a device on a
                // torn-down plugin.
                if (!usbWheelPlugin.disposed) {
                    usbWheelPlugin.connectDevice(usbDevice);
                }
                return;
            default:
                UsbWheelPlugin usbWheelPlugin2 = this.owner;
                UsbDevice usbDevice2 = this.device;
                if (!usbWheelPlugin2.disposed) {
                    usbWheelPlugin2.connectDevice(usbDevice2);
                }
                return;
        }
    }
}
