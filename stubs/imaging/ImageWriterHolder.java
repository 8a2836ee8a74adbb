// Stand-in, members only, for a name that TaskDispatcher.kt (R8-merged runnable of the other build) reads in a kind nobody in the build constructs: CameraX image writer holder (kind 7).
package imaging;

public class ImageWriterHolder {
    public Object active;
    public Object writer;
}
