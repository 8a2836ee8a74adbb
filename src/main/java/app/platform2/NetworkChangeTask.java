/*
 * Applies a network change to the download foreground service on the thread it is posted to. Mode
 * 0 makes the given network the service's active one and moves the coordinator's foreground queue
 * onto it; any other mode handles the loss of a network. The queue sits in DownloadCoordinator's
 * queues under one of two tags, chosen by whether the service requires Wi-Fi, and that slot is
 * replaced, never shared.
 */
package app.platform2;

import android.net.Network;

import kotlin.jvm.internal.Intrinsics;

import com.lordatix.ultrapod.SystemDownloadForegroundService;

public final class NetworkChangeTask implements Runnable {
  public final int mode;
  public final SystemDownloadForegroundService service;
  public final Network network;

  public NetworkChangeTask(int mode, Network network, SystemDownloadForegroundService service) {
    this.mode = mode;
    this.service = service;
    this.network = network;
  }

  @Override
  public void run() {
    switch (this.mode) {
      case 0: {
        var service = this.service;
        // A false networkCallbackRegistered flag turns late posts into no-ops.
        if (!service.networkCallbackRegistered) return;
        service.activeNetwork = this.network;
        var scheduler = DownloadCoordinator.Companion.getInstance(service);
        var queues = scheduler.queues;
        var taskTag = service.shouldRequireWifi()
            ? 5591106
            : 5591105;
        var task = queues.get(taskTag);
        // A queue for the same service and the same network already exists, so nothing needs
        // restarting.
        if (
            task instanceof ForegroundTaskQueue foregroundTask
                && foregroundTask.service == service
                && foregroundTask.network.equals(this.network)
        ) {
          return;
        }
        if (task != null) {
          scheduler.stop(task, "Android download network changed");
        }
        task = new ForegroundTaskQueue(taskTag, this.network, service);
        // stop must have emptied the slot. Any entry still there means two owners, so this
        // throws.
        if (queues.put(taskTag, task) != null) {
          throw new IllegalStateException("Foreground download already has an owner");
        }
        scheduler.enqueue(task);
        break;
      }
      default: {
        // Loss of any network other than the active one is ignored; only losing the active network
        // clears it, tells the coordinator and stops the service.
        if (!Intrinsics.areEqual(service.activeNetwork, this.network)) return;
        service.activeNetwork = null;
        DownloadCoordinator.Companion.getInstance(service).onServiceStopped(
            service,
            "Android download network was lost"
        );
        service.stopDownloadService();
        break;
      }
    }
  }
}
