// Stand-in for androidx.webkit's WebViewFeatureInternal (members only): the feature b, supported when b() is true; never supported here.
package h2;

public class j_2 {
    public static final j_2 b = new j_2();

    public boolean b() {
        return false;
    }
}
