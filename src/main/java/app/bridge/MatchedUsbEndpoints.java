/*
 * An immutable holder that groups a UsbInterface with an in endpoint and an out endpoint. Equality
 * compares each of the three fields in turn, and hashCode and toString use the same three, so
 * instances compare by value and print all three parts.
 */
package app.bridge;

import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import kotlin.jvm.internal.Intrinsics;

public final class MatchedUsbEndpoints {
    public final UsbEndpoint inEndpoint;
    public final UsbEndpoint outEndpoint;
    public final UsbInterface usbInterface;

    /**
     * Argument order is interface, then in endpoint, then out endpoint; swapping the two endpoints
     * gives an unequal instance.
     */
    public MatchedUsbEndpoints(UsbInterface usbInterface, UsbEndpoint usbEndpoint, UsbEndpoint usbEndpoint2) {
        this.usbInterface = usbInterface;
        this.inEndpoint = usbEndpoint;
        this.outEndpoint = usbEndpoint2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MatchedUsbEndpoints)) {
            return false;
        }
        MatchedUsbEndpoints matchedUsbEndpoints = (MatchedUsbEndpoints) obj;
        // areEqual accepts null fields, but hashCode calls a method on every field, so all three
        // must be non-null.
        if (!Intrinsics.areEqual(this.usbInterface, matchedUsbEndpoints.usbInterface)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.inEndpoint, matchedUsbEndpoints.inEndpoint)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.outEndpoint, matchedUsbEndpoints.outEndpoint)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines interface, in and out in that order with multiplier 31, using the same fields
        // as equals so that equal instances hash alike.
        return this.outEndpoint.hashCode() + ((this.inEndpoint.hashCode() + (this.usbInterface.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "MatchedUsbEndpoints(usbInterface=" + this.usbInterface + ", inEndpoint=" + this.inEndpoint + ", outEndpoint=" + this.outEndpoint + ")";
    }
}
