// Stand-in for webview_flutter_android's pigeon instance manager (native objects known to the Dart side).
package app.instance;

public interface InstanceManager {
    boolean contains(Object instance);
}
