// Stand-in for Datatransport's DefaultScheduler.
package scheduling;

import java.util.concurrent.Executor;

public class TaskScheduler {
  /**
   * All arguments are dropped; Datatransport's DefaultScheduler keeps them to schedule sends.
   */
  public TaskScheduler(Executor executor, backends.BackendRegistry backends, eventstore.EventStore store, worker.WorkScheduler scheduler, sync.SyncGuard guard) {
  }
}
