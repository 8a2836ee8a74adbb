// Stands in for a plugin holder of an event sink (called members only).
package app.listeners;

import io.flutter.plugin.common.EventChannel;

public class ListenerHolder {
  public EventChannel.EventSink eventSink;
}
