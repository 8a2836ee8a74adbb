// Stand-in, members only, for a name that TaskDispatcher.kt (R8-merged runnable of the other build) reads in a kind nobody in the build constructs: CameraX camera presence source (kind 6).
package org.apache.tika.pipes.async;

public class CameraPresenceSource {
    public Object cameraManager;

    public void updateData(java.util.List<?> cameras, Throwable error) {}
}
