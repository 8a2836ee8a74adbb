// Stand-in for CameraX's CameraInfoInternal (obfuscated name; a type only) that VideoQualityFilter passes to quirks.
package D;

public interface F_2 {
}
