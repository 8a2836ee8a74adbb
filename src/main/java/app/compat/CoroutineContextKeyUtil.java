package app.compat;

public abstract class CoroutineContextKeyUtil {
   public static m5.h_2 minusKey(m5.f_2 element, m5.g_2 key) {
      x5.h_2.e(key, "key");
      // element is returned unchanged unless its key equals key.
      return x5.h_2.a(element.getKey(), key) ? m5.i.a : element;
   }
}
