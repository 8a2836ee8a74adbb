/*
 * Plain mutable holder: a timeout in milliseconds and a Flutter EventChannel sink are fixed at
 * construction, while a delegate, three outcome flags and two runtime exceptions are left for
 * other code to set.
 */
package app.bridge;

import io.flutter.plugin.common.EventChannel;

public final class DelayedReply {
  public final long timeoutMillis;
  public final EventChannel.EventSink eventSink;
  public ReplyDelegate delegate;
  public boolean completed;
  public boolean timedOut;
  public boolean cancelled;
  public RuntimeException error;
  public RuntimeException cancelError;

  public DelayedReply(long timeoutMillis, EventChannel.EventSink eventSink) {
    this.timeoutMillis = timeoutMillis;
    this.eventSink = eventSink;
  }
}
