/*
 * Finds the class loader that loaded the WebView implementation, loads the support-library glue
 * class from it, and calls its static factory method. Newer platforms expose that loader directly.
 * Older ones reach it through WebView's internal factory object. Reflection failures on the older
 * path become RuntimeException, while failures in the final lookup and call propagate as the
 * declared checked exceptions.
 */
package app.widget;

import android.os.Build;
import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Obtains the WebView support library's provider factory through the WebView class loader.
 */
public abstract class WebViewProviderLoader {
  public static InvocationHandler loadSupportLibFactory() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    final ClassLoader webViewClassLoader;
    // API level 28 and above have a public getter for the WebView class loader, so no reflection
    // is needed there.
    if (Build.VERSION.SDK_INT >= 28) {
      webViewClassLoader = WebView.getWebViewClassLoader();
    } else {
      Object webViewFactory;
      try {
        // getFactory is fetched as a declared method and made accessible so it can be called even
        // though it is not public. invoke(null) works because the method is static.
        Method getFactoryMethod = WebView.class.getDeclaredMethod("getFactory");
        getFactoryMethod.setAccessible(true);
        webViewFactory = getFactoryMethod.invoke(null);
      } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
        throw new RuntimeException(e);
      }
      // The factory object was loaded by the WebView implementation's loader, so its class yields
      // the same loader as the public getter on newer levels.
      webViewClassLoader = webViewFactory.getClass().getClassLoader();
    }
    // Passing false loads the class without running its static initializers. They run at the
    // reflective invoke below instead.
    Class<?> reflectionUtilsClass = Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false, webViewClassLoader);
    Method createProviderFactoryMethod = reflectionUtilsClass.getDeclaredMethod("createWebViewProviderFactory");
    return (InvocationHandler) createProviderFactoryMethod.invoke(null);
  }
}
