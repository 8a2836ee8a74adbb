// Stand-in for CameraX's video Quality constants (e..j = SD, HD, FHD, UHD, LOWEST, HIGHEST) under an obfuscated name; no behaviour.
package U;

public class g_2 {
    public static final g_2 e = new g_2();
    public static final g_2 f = new g_2();
    public static final g_2 g = new g_2();
    public static final g_2 h = new g_2();
    public static final g_2 i = new g_2();
    public static final g_2 j = new g_2();
}
