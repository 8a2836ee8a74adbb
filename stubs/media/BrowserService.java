// Stand-in for androidx.media's MediaBrowserServiceCompat.MediaBrowserServiceApi21 framework service.
package media;

import android.os.Bundle;
import android.service.media.MediaBrowserService;
import java.util.List;

public class BrowserService extends MediaBrowserService {
  public BrowserService(Object impl, BrowserHost host) {
  }

  @Override
  public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
    // Null refuses every client, where androidx asks its implementation.
    return null;
  }

  @Override
  public void onLoadChildren(String parentId, Result<List<android.media.browse.MediaBrowser.MediaItem>> result) {
    result.sendResult(null);
  }
}
