// Stands in for CameraX's CameraUseInconsistentTimebaseQuirk (a type only).
package androidx.camera.video.internal.compat.quirk;

public class CameraUseInconsistentTimebaseQuirk {
}
