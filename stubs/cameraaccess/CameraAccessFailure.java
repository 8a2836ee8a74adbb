// Stand-in, members only, for a name that TaskDispatcher.kt (R8-merged runnable of the other build) reads in a kind nobody in the build constructs: CameraX camera access exception (kind 6).
package cameraaccess;

public class CameraAccessFailure extends Exception {
}
