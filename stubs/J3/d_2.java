// Stand-in for firebase-encoders' ObjectEncoder under another obfuscated name; joins the one encoder interface L3.d_2.
package J3;

public interface d_2 extends L3.d_2 {
}
