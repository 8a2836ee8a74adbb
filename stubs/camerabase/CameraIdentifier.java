// Stand-in, members only, for a name that TaskDispatcher.kt (R8-merged runnable of the other build) reads in a kind nobody in the build constructs: CameraX camera identifier (kind 6).
package camerabase;

public class CameraIdentifier {
    public CameraIdentifier(java.util.List<String> ids, Object compat) {}
}
