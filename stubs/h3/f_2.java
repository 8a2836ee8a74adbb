// Stands in for Play Core's review service wrapper (obfuscated name h3.f_2). Field a is null
// unless the Play Store app is installed, as in the library.
package h3;

import android.content.Context;
import android.content.pm.PackageManager;

public final class f_2 {
  public static final E5.s_2 c = new E5.s_2("ReviewService : ");

  public final i3.j_2 a;
  public final String b;

  public f_2(Context context) {
    this.b = context.getPackageName();
    this.a = isPlayStoreInstalled(context) ? new i3.j_2(context) : null;
  }

  private static boolean isPlayStoreInstalled(Context context) {
    try {
      context.getPackageManager().getPackageInfo("com.android.vending", 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }
}
