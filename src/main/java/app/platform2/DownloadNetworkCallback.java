/*
 * Relays download connectivity callbacks to SystemDownloadForegroundService by posting a
 * NetworkChangeTask to its mainHandler, with mode 0 for an available network and 1 for a lost one.
 * Posting moves the handling onto that handler's thread, in posting order.
 */
package app.platform2;

import android.net.ConnectivityManager;
import android.net.Network;

import kotlin.jvm.internal.Intrinsics;

import com.lordatix.ultrapod.SystemDownloadForegroundService;

public final class DownloadNetworkCallback extends ConnectivityManager.NetworkCallback {
  public final SystemDownloadForegroundService service;

  public DownloadNetworkCallback(SystemDownloadForegroundService service) {
    this.service = service;
  }

  @Override
  public void onAvailable(Network network) {
    Intrinsics.checkNotNullParameter(network, "network");
    var service = this.service;
    service.mainHandler.post(new NetworkChangeTask(0, network, service));
  }

  @Override
  public void onLost(Network network) {
    Intrinsics.checkNotNullParameter(network, "network");
    var service = this.service;
    service.mainHandler.post(new NetworkChangeTask(1, network, service));
  }
}
