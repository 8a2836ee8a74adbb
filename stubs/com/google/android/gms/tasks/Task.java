// Stands in for Play services' com.google.android.gms.tasks.Task together with the library's own
// implementation of it (called members only): setException and setResult stand for that
// implementation's completers. Listeners run on the thread that completes the task, or at once
// when it is already complete.
package com.google.android.gms.tasks;

import java.util.ArrayList;

public final class Task<TResult> {
  private final ArrayList<OnCompleteListener<TResult>> listeners = new ArrayList<>();
  private boolean complete;
  private TResult result;
  private Exception exception;
  private boolean canceled;

  /** Whether the task was cancelled. */
  public boolean isCanceled() {
    return canceled;
  }

  /** The result of a successful task. */
  public TResult getResult() {
    synchronized (listeners) {
      if (!complete) throw new IllegalStateException("Task is not yet complete");
      // The library throws RuntimeExecutionException here, a subclass of RuntimeException. This
      // stub throws a plain RuntimeException, so a catch for that subclass will not match.
      if (exception != null) throw new RuntimeException(exception);
      return result;
    }
  }

  /** Whether the task completed without an exception or cancellation. */
  public boolean isSuccessful() {
    synchronized (listeners) {
      return complete && !canceled && exception == null;
    }
  }

  /** The exception of a failed task, or null. */
  public Exception getException() {
    synchronized (listeners) {
      return exception;
    }
  }

  public void setException(Exception e) {
    complete(null, e);
  }

  public void setResult(TResult value) {
    complete(value, null);
  }

  /** Adds a completion listener. */
  public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
    boolean now;
    synchronized (listeners) {
      now = complete;
      if (!now) listeners.add(listener);
    }
    if (now) listener.onComplete(this);
    return this;
  }

  private void complete(TResult value, Exception e) {
    ArrayList<OnCompleteListener<TResult>> toRun;
    synchronized (listeners) {
      if (complete) throw new IllegalStateException("Task is already complete");
      complete = true;
      result = value;
      exception = e;
      toRun = new ArrayList<>(listeners);
      listeners.clear();
    }
    for (OnCompleteListener<TResult> listener : toRun) listener.onComplete(this);
  }
}
