// Stands in for Play services' com.google.android.gms.tasks.TaskCompletionSource (called members only).
package com.google.android.gms.tasks;

public final class TaskCompletionSource<TResult> {
  private final Task<TResult> task = new Task<>();

  public Task<TResult> getTask() {
    return task;
  }

  public void setResult(TResult result) {
    task.setResult(result);
  }
}
