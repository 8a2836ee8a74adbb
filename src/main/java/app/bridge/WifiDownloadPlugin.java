/*
 * Method-channel handler for HTTP downloads. An open validates its arguments, registers a
 * DownloadSession under the given id and runs an OpenRequest on that session's single-thread
 * executor, so reads queued later run behind it. A close goes through startDownload, which links a
 * SessionRunnable on the shared pool to a CompletionRunnable on the session executor through a
 * CompletableFuture. Each attach makes a fresh ownerToken that is stamped on new sessions, so a
 * session answers calls only from the attachment that opened it.
 */
package app.bridge;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.platform.dispatch.PlatformTask;
import tasks.ReadTask;

import kotlin.jvm.internal.Intrinsics;

/**
 * Serves the "com.lordatix.ultrapod/wifi_download" channel with open, read and close. Sessions are
 * keyed by request id.
 */
public final class WifiDownloadPlugin implements P4.b_2, T4.n_2 {

  public static final ConcurrentHashMap sharedMap = new ConcurrentHashMap<>();

  public final ConnectivityManager connectivityManager;

  public final Handler mainHandler;

  public ExecutorService executor;

  public final ConcurrentHashMap<String, DownloadSession> requests;

  /**
   * Set only between attach and detach; detach fails its null check if no channel is set.
   */
  public C3.i channel;

  public Object ownerToken;

  public WifiDownloadPlugin(Context context) {
    this.connectivityManager = context.getSystemService(ConnectivityManager.class);
    this.mainHandler = new Handler(Looper.getMainLooper());
    this.executor = Executors.newCachedThreadPool();
    this.requests = new ConcurrentHashMap<>();
  }

  /**
   * Returns cleanup when there is no primary error and primary otherwise; cleanup goes to E_2.a
   * with primary only when the two are different objects.
   */
  public static Exception combineErrors(Exception primary, Exception cleanup) {
    if (primary == null) {
      return cleanup;
    }
    if (primary != cleanup) {
      app.compat.E_2.a(primary, cleanup);
    }
    return primary;
  }

  public static void replyError(T4.o_2 result, Exception error) {
    // A WifiDownloadClosedException maps to "wifi_download_cancelled", and any other exception
    // maps to "wifi_download_failed".
    String code = (error instanceof WifiDownloadClosedException) ? "wifi_download_cancelled" : "wifi_download_failed";
    String message = error.getMessage();
    result.b(
            code,
            message,
            app.compat.E_2.b(error));
  }

  // Runs only once per session; a later caller gets the stored error once it has finished.
  public final void startDownload(DownloadSession session, S4.i result) {
    // The caller is registered first; if the session has started but not finished, it stays in
    // listeners with no reply yet.
    if (result != null) {
      session.listeners.add(result);
    }
    if (session.started) {
      if (session.finished) {
        Exception error = session.error;
        if (error != null && result != null) {
          session.listeners.remove(result);
          replyError(result, error);
        } else if (result != null) {
          session.listeners.remove(result);
          result.a(null);
        }
      }
      return;
    }
    // The flags are set before any task is queued, so a repeat call for this session takes the
    // early return above.
    session.started = true;
    session.downloading = true;
    CompletableFuture future = new CompletableFuture<>();
    this.executor.execute(new SessionRunnable(session, future, 4));
    // The same future is handed to both tasks, one on the shared pool and the other on the
    // session's own executor.
    session.executor.execute(new CompletionRunnable(future, session, this, 9));
  }

  @Override
  public final void onAttachedToEngine(P4.a_2 binding) {
    Intrinsics.checkNotNullParameter(binding, "binding");
    this.ownerToken = new Object();
    // Detach shuts the pool down, so a re-attach needs a new pool before any task is submitted.
    if (this.executor.isShutdown()) {
      this.executor = Executors.newCachedThreadPool();
    }
    C3.i messageChannel =
        new C3.i(binding.c, "com.lordatix.ultrapod/wifi_download");
    this.channel = messageChannel;
    messageChannel.f0(this);
  }

  @Override
  public final void onDetachedFromEngine(P4.a_2 binding) {
    Intrinsics.checkNotNullParameter(binding, "binding");
    this.ownerToken = null;
    C3.i messageChannel = this.channel;
    Intrinsics.checkNotNull(messageChannel);
    messageChannel.f0(null);
    this.channel = null;
    // Each session goes through startDownload with no reply target, which marks it started, so
    // later reads on it are refused.
    for (DownloadSession downloadSession : this.requests.values()) {
      Intrinsics.checkNotNullExpressionValue(downloadSession, "next(...)");
      startDownload(downloadSession, null);
    }
    this.executor.shutdown();
  }

  @Override
  public final void z(R0.A_2 call, S4.i result) {
    Intrinsics.checkNotNullParameter(call, "call");
    String method = (String) call.b;
    boolean isOpen = Intrinsics.areEqual(method, "open");
    if (isOpen) {
      String id = (String) call.M("id");
      String url = (String) call.M("url");
      String requestMethod = (String) call.M("method");
      byte[] body = (byte[]) call.M("body");
      Map headers = (Map) call.M("headers");
      Boolean followRedirects = (Boolean) call.M("followRedirects");
      Number maxRedirectsArgument = (Number) call.M("maxRedirects");
      Integer maxRedirects;
      // Any Number is accepted and truncated with intValue, so 5L and 5.9 both become 5.
      if (maxRedirectsArgument != null) {
        maxRedirects = maxRedirectsArgument.intValue();
      } else {
        maxRedirects = null;
      }
      // Every argument must be present and maxRedirects must be at least 0; a maxRedirects of -1,
      // for example, falls through to the arguments error.
      if (id != null && url != null && requestMethod != null && body != null && headers != null
          && followRedirects != null && maxRedirects != null && maxRedirects.intValue() >= 0) {
        Object owner = this.ownerToken;
        Intrinsics.checkNotNull(owner);
        DownloadSession session = new DownloadSession(id, owner);
        // putIfAbsent makes the check and the insert one atomic step, so of two opens with the
        // same id only the first is kept, and the later one's executor is shut down.
        Object existing = this.requests.putIfAbsent(id, session);
        ExecutorService sessionExecutor = session.executor;
        if (existing != null) {
          sessionExecutor.shutdown();
          result.b("wifi_download_owner_exists", "Request already exists", id);
          return;
        }
        OpenRequest openRequest = new OpenRequest(this, url, maxRedirects, requestMethod, body, headers, session, followRedirects);
        sessionExecutor.execute(new PlatformTask(openRequest, this, session, result, 17));
        return;
      }
      result.b("wifi_download_arguments", "Invalid request arguments", null);
      return;
    }
    if (!Intrinsics.areEqual(method, "read") && !Intrinsics.areEqual(method, "close")) {
      result.c();
      return;
    }
    Object arguments = call.c;
    // read and close take the bare id string as their argument; any other argument yields a null
    // id and the owner-missing reply.
    String id = arguments instanceof String ? (String) arguments : null;
    DownloadSession downloadSession = id == null ? null : this.requests.get(id);
    // Only the engine that opened the request may read or close it.
    if (downloadSession != null && downloadSession.owner == this.ownerToken) {
      if (Intrinsics.areEqual(method, "close")) {
        startDownload(downloadSession, result);
        return;
      }
      // A session that has started, through close or detach, refuses further reads with the
      // cancelled error.
      if (downloadSession.started) {
        replyError(result, new WifiDownloadClosedException());
        return;
      }
      ReadTask readTask = new ReadTask(downloadSession, 4);
      downloadSession.executor.execute(new PlatformTask(readTask, this, downloadSession, result, 17));
      return;
    }
    result.b("wifi_download_owner_missing", "No matching request", id);
  }
}
