// Stand-in for ICU's TailoredSet/ContractionsAndExpansions sink (receives differing code points and strings).
package app.compat;

public interface DifferenceListener {
  void onCodePoint(int codePoint);

  void onEntry(CharSequence entry);

  boolean isIgnored(char c);
}
