// Stand-in for audio_service's queued MethodInvocation.
package audio;

import java.util.HashMap;

public final class PendingInvocation {
  public final String method;
  public final HashMap arguments;
  public final messaging.ReplyCallback callback;

  public PendingInvocation(String method, HashMap arguments, messaging.ReplyCallback callback) {
    this.method = method;
    this.arguments = arguments;
    this.callback = callback;
  }
}
