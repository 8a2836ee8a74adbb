// Stands in for CameraX's SmallDisplaySizeQuirk (referenced by class only).
package androidx.camera.camera2.internal.compat.quirk;

public final class SmallDisplaySizeQuirk {
}
