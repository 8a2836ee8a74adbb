// Stand-in, members only, for a name that TaskDispatcher.kt (R8-merged runnable of the other build) reads in a kind nobody in the build constructs: CameraX camera manager compat (kind 6).
package cameraaccess;

public interface CameraIdSource {
    java.util.List<String> cameraIdList() throws CameraAccessFailure;
}
