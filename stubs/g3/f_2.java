// Stands in for Play Core's Task (obfuscated name g3.f_2; called members only). Listeners run on
// the thread that completes the task, or at once when it is already complete.
package g3;

import java.util.ArrayList;

public final class f_2 {
  private final ArrayList<a_2> listeners = new ArrayList<>();
  private boolean complete;
  private Object result;
  private Exception exception;
  /** Whether the task was cancelled. */
  public boolean d;

  /** The result of a successful task. */
  public Object d() {
    synchronized (listeners) {
      if (!complete) throw new IllegalStateException("Task is not yet complete");
      if (exception != null) throw new RuntimeException(exception);
      return result;
    }
  }

  /** Whether the task completed without an exception or cancellation. */
  public boolean f() {
    synchronized (listeners) {
      return complete && !d && exception == null;
    }
  }

  /** The exception of a failed task, or null. */
  public Exception c() {
    synchronized (listeners) {
      return exception;
    }
  }

  public void g(Exception e) {
    complete(null, e);
  }

  public void h(Object value) {
    complete(value, null);
  }

  /** Adds a completion listener. */
  public f_2 a(a_2 listener) {
    boolean now;
    synchronized (listeners) {
      now = complete;
      if (!now) listeners.add(listener);
    }
    if (now) listener.q(this);
    return this;
  }

  private void complete(Object value, Exception e) {
    ArrayList<a_2> toRun;
    synchronized (listeners) {
      if (complete) throw new IllegalStateException("Task is already complete");
      complete = true;
      result = value;
      exception = e;
      toRun = new ArrayList<>(listeners);
      listeners.clear();
    }
    for (a_2 listener : toRun) listener.q(this);
  }
}
