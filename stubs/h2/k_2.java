// Stand-in for androidx.webkit's WebViewGlueCommunicator (members only): a = the converter holder.
package h2;

public final class k_2 {
    public static final g_2 a = new g_2(null, 0);
}
