/*
 * Turns connectivity callbacks into NetworkChangeTask runs posted to the foreground service's
 * handler: kind 0 for onAvailable and kind 1 for onLost. The service's network state therefore
 * changes only on that handler's thread, not on the callback thread.
 */
package app.bridge;

import android.net.ConnectivityManager;
import android.net.Network;

import com.lordatix.ultrapod.SystemDownloadForegroundService;

import kotlin.jvm.internal.Intrinsics;

public final class NetworkCallbackAdapter extends ConnectivityManager.NetworkCallback {
   public final SystemDownloadForegroundService service;

   public NetworkCallbackAdapter(SystemDownloadForegroundService service) {
      this.service = service;
   }

   @Override
   public void onAvailable(Network network) {
      Intrinsics.checkNotNullParameter(network, "network");
      SystemDownloadForegroundService service = this.service;
      service.handler.post(new NetworkChangeTask(0, network, service));
   }

   @Override
   public void onLost(Network network) {
      Intrinsics.checkNotNullParameter(network, "network");
      SystemDownloadForegroundService service = this.service;
      service.handler.post(new NetworkChangeTask(1, network, service));
   }
}
