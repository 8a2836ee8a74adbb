// Stand-in for CameraX's EncoderProfilesProxy (obfuscated name; a type only).
package D;

public class i0_2 {
}
