// Stand-in for audio_service's queued MethodInvocation.
package audio;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public final class PendingInvocation {
  public final String method;
  public final HashMap arguments;
  public final MethodChannel.Result callback;

  public PendingInvocation(String method, HashMap arguments, MethodChannel.Result callback) {
    this.method = method;
    this.arguments = arguments;
    this.callback = callback;
  }
}
