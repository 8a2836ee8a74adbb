// Stands in for a plugin holder of an event sink (called members only).
package app.listeners;

import app.channel.EventEmitter;

public class ListenerHolder {
  public EventEmitter eventSink;
}
