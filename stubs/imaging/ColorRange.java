// Stand-in for CameraX's DynamicRange.
package imaging;

public class ColorRange {
}
