// Stand-in, members only, for a name that TaskDispatcher.kt (R8-merged runnable of the other build) reads in a kind nobody in the build constructs: CameraX frame processor (kind 7).
package camerabase;

public interface FrameProcessor {
    void release();
}
