// Stand-in for androidx.media's MediaBrowserServiceCompat (the host of the framework browser service).
package media;

public class BrowserHost {
}
