// Stand-in for a CameraX timebase internal (obfuscated name; a type only) that CameraTimebaseState holds.
package D;

public class c1_2 {
}
