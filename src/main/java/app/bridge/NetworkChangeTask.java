/*
 * Applies a network change to the foreground download service. Kind 0 rebinds the service's owner
 * slot to the new network: it cancels any previous owner and starts a fresh
 * ForegroundDownloadTask, unless this service already owns the slot on an equal network. Any other
 * kind acts only when the lost network is the one in use; it clears it, releases the service from
 * SystemDownloadManager and stops the service.
 */
package app.bridge;

import android.net.Network;

import com.lordatix.ultrapod.SystemDownloadForegroundService;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

public final class NetworkChangeTask implements Runnable {
   public final int kind;
   public final SystemDownloadForegroundService service;
   public final Network network;

   public NetworkChangeTask(int kind, Network network, SystemDownloadForegroundService service) {
      this.kind = kind;
      this.service = service;
      this.network = network;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0: {
            // Network became available: move the foreground owner onto it.
            SystemDownloadForegroundService service = this.service;
            // An availability event changes nothing unless networkCallbackRegistered is set on the
            // service.
            if (service.networkCallbackRegistered) {
               Network network = this.network;
               service.network = network;
               SystemDownloadManager manager = SystemDownloadManager.Companion.getInstance(service);
               LinkedHashMap owners = manager.owners;
               int ownerId;
               // Wi-Fi-only and unrestricted modes use separate owner ids, so each mode has its
               // own slot in owners.
               if (service.isWifiOnly()) {
                  ownerId = 5591106;
               } else {
                  ownerId = 5591105;
               }

               DownloadTask current = (DownloadTask)owners.get(ownerId);
               if (current instanceof ForegroundDownloadTask) {
                  ForegroundDownloadTask foreground = (ForegroundDownloadTask)current;
                  // The same service on an equal network is already correctly bound, so the method
                  // returns without restarting transfers.
                  if (foreground.service == service && foreground.network.equals(network)) {
                     return;
                  }
               }

               if (current != null) {
                  // The put below throws if the slot is still occupied, so this path relies on
                  // cancelOwner removing the entry for ownerId.
                  manager.cancelOwner(current, "Android download network changed");
               }

               ForegroundDownloadTask replacement = new ForegroundDownloadTask(ownerId, network, service);
               if (owners.put(ownerId, replacement) != null) {
                  throw new IllegalStateException("Foreground download already has an owner");
               }

               manager.startOwner(replacement);
            }
            return;
         }
         default: {
            // Network was lost: release the owners bound to it.
            Network network = this.network;
            SystemDownloadForegroundService service = this.service;
            // areEqual tolerates a null service.network. A loss reported for any other network is
            // ignored.
            if (Intrinsics.areEqual(service.network, network)) {
               service.network = null;
               SystemDownloadManager.Companion.getInstance(service).releaseService(service, "Android download network was lost");
               service.stopDownloadService();
            }
            return;
         }
      }
   }
}
