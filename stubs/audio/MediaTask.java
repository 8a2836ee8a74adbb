// Stand-in for audio_service's setMediaItem/setQueue worker: hands the item or queue to the service and replies on the main thread.
package audio;

import android.os.Handler;
import android.util.Log;
import com.ryanheise.audioservice.AudioService;
import io.flutter.plugin.common.MethodChannel;
import java.util.List;
import java.util.Map;

public final class MediaTask implements Runnable {
  private final plugins.PluginHandler handler;
  private final Map arguments;
  private final MethodChannel.Result result;
  private final int kind;

  public MediaTask(plugins.PluginHandler handler, Map arguments, MethodChannel.Result result, int kind) {
    this.handler = handler;
    this.arguments = arguments;
    this.result = result;
    this.kind = kind;
  }

  @Override
  public void run() {
    Handler mainHandler = (Handler) handler.extra;
    try {
      AudioService service = AudioService.O;
      if (service == null) {
        throw new IllegalStateException("Audio service is not running");
      }
      if (kind == 0) {
        service.setMediaItem((Map) arguments.get("mediaItem"));
      } else {
        service.setQueue((List) arguments.get("queue"));
      }
      mainHandler.post(() -> result.success(null));
    } catch (Exception e) {
      mainHandler.post(() -> result.error("UNEXPECTED_ERROR", "Unexpected error", Log.getStackTraceString(e)));
    }
  }
}
