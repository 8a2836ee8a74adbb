// Stands in for CameraX's CaptureSessionOnClosedNotCalledQuirk (referenced by class only).
package androidx.camera.camera2.internal.compat.quirk;

public final class CaptureSessionOnClosedNotCalledQuirk {
}
