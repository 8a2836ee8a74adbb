// Stand-in for the WebView support-library boundary interface of WebSettings (members only).
package org.chromium.support_lib_boundary;

public interface WebSettingsBoundaryInterface {
}
