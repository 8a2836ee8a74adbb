/*
 * Per-request download state shared by WifiDownloadPlugin's tasks, with its own single-thread
 * executor so that a session's tasks run one after another in the order they were submitted.
 */
package app.bridge;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadSession {

  public final String requestId;

  public final ArrayList listeners;

  /**
   * Token of the attachment that opened this request; the plugin compares it by identity with its
   * current token before it serves a read or close.
   */
  public final Object owner;

  public volatile boolean downloading;

  public volatile HttpURLConnection connection;

  public InputStream inputStream;

  public OutputStream outputStream;

  public Exception lastError;

  public final ExecutorService executor;

  /**
   * Set by the plugin's startDownload; once finished is also set, later close calls are answered
   * at once with error, or with null when there is no error.
   */
  public boolean started;

  public boolean finished;

  public Exception error;

  public DownloadSession(String requestId, Object owner) {
    Intrinsics.checkNotNullParameter(owner, "engine");
    this.requestId = requestId;
    this.owner = owner;
    this.executor = Executors.newSingleThreadExecutor();
    this.listeners = new ArrayList();
  }
}
