// Stands in for CameraX's ExtraSupportedSurfaceCombinationsQuirk (referenced by class only).
package androidx.camera.camera2.internal.compat.quirk;

public final class ExtraSupportedSurfaceCombinationsQuirk {
}
