// Stand-in for webview_flutter_android's pigeon codec (the lazily made codec its registrar hands to its message channels).
package app.callbacks;

public class CallHandler implements N4.m_2 {
  public final plugins.PluginHandler registrar;

  public CallHandler(plugins.PluginHandler registrar) {
    this.registrar = registrar;
  }
}
