// Stand-in for CameraX's IoExecutor.
package executors;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DefaultExecutor implements Executor {
  private final ExecutorService pool = Executors.newCachedThreadPool();

  @Override
  public void execute(Runnable command) {
    pool.execute(command);
  }
}
