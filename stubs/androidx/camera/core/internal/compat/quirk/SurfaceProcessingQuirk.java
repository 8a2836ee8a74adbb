// Stands in for CameraX's SurfaceProcessingQuirk (a = workaroundBySurfaceProcessing).
package androidx.camera.core.internal.compat.quirk;

public interface SurfaceProcessingQuirk {
    boolean a();
}
