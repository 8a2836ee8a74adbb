// Stands in for a CameraX internal task run when a future succeeds.
package app.concurrent;

public interface Task {
  void run();
}
