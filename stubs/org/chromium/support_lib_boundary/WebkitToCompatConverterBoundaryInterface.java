// Stand-in for the WebView support-library converter boundary interface (members only).
package org.chromium.support_lib_boundary;

public interface WebkitToCompatConverterBoundaryInterface {
    java.lang.reflect.InvocationHandler convertSettings(android.webkit.WebSettings settings);
}
