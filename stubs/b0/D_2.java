// Stand-in for a CameraX video settings internal (obfuscated name; a type only) that CameraTimebaseState holds.
package b0;

public class D_2 {
}
