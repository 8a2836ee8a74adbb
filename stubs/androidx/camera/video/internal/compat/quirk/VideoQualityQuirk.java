// Stands in for CameraX's VideoQualityQuirk (d = isProblematicQuality).
package androidx.camera.video.internal.compat.quirk;

public interface VideoQualityQuirk {
    boolean d(D.F_2 cameraInfo, U.g_2 quality);
}
