// Stands in for Play Core's ReviewErrorCode tables (obfuscated name j3.a_2): message and name per code.
package j3;

import java.util.HashMap;

public final class a_2 {
  public static final HashMap a = new HashMap();
  public static final HashMap b = new HashMap();

  static {
    a.put(-1, "The Play Store app is either not installed or not the official version.");
    a.put(-2, "The review request is invalid.");
    a.put(-100, "Internal error in the review service.");
    b.put(-1, "ERROR_PLAY_STORE_NOT_FOUND");
    b.put(-2, "INVALID_REQUEST");
    b.put(-100, "INTERNAL_ERROR");
  }

  private a_2() {}
}
