// Stand-in for androidx core's FontsContractCompat.FontInfo (obfuscated name): a = uri, f = result code; members only.
package app.fonts;

public class h {
    public android.net.Uri a;
    public int f;
}
