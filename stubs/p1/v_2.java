// Stand-in for ReLinker's APK-library holder (the zip file and entry of a found library), members only.
package p1;

public class v_2 {
    public java.util.zip.ZipFile b;
    public java.util.zip.ZipEntry c;

    public v_2(int kind) {}
}
