package app.platform2;

import android.net.Network;

import app.util.Preconditions;

import com.lordatix.ultrapod.SystemDownloadForegroundService;

/**
 * Mode 0 handles a network becoming available. Any other mode handles a network being lost.
 */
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
        // Events that arrive after the callback is unregistered are ignored.
        if (!service.getNetworkCallbackRegistered()) return;
        service.setActiveNetwork(this.network);
        var scheduler = TaskScheduler.INSTANCE.forService(service);
        var queues = scheduler.getQueues();
        // The Wi-Fi requirement selects which queue slot owns the download.
        var taskTag = service.shouldRequireWifi()
            ? 5591106
            : 5591105;
        var task = queues.get(taskTag);
        // The same service already downloading on the same network needs no restart.
        if (
            task instanceof ForegroundTaskQueue foregroundTask
                && foregroundTask.getService() == service
                && foregroundTask.getNetwork().equals(this.network)
        ) {
          return;
        }
        if (task != null) {
          scheduler.cancelTask(task, "Android download network changed");
        }
        task = new ForegroundTaskQueue(taskTag, this.network, service);
        // cancelTask must have emptied the slot. Any entry still there means two owners, so this
        // throws.
        if (queues.put(taskTag, task) != null) {
          throw new IllegalStateException("Foreground download already has an owner");
        }
        scheduler.addTask(task);
        break;
      }
      default: {
        // Only loss of the active network stops downloads. Losing an older network is ignored.
        if (!Preconditions.areEqual(service.getActiveNetwork(), this.network)) return;
        service.setActiveNetwork(null);
        TaskScheduler.INSTANCE.forService(service).stopForService(
            service,
            "Android download network was lost"
        );
        service.stopDownloadService();
        break;
      }
    }
  }
}
