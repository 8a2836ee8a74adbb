/*
 * Completion listener for the two stages of an in-app review started by ReviewHandler. In mode 0
 * it receives the review-info task and launches the review dialog. In any other mode it receives
 * the dialog's task and answers the Flutter Result. The Result stays in the owner's pendingResults
 * between the stages and is answered only while it is still in that set, so a Result removed from
 * the set elsewhere is never answered here.
 */
package app.platform2;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;
import io.flutter.plugin.common.MethodChannel;

import java.util.Objects;

public final class ReviewCallback implements OnCompleteListener {
    public final int mode;
    public final ReviewHandler owner;
    public final MethodChannel.Result result;

    @Override
    public final void onComplete(Task task) {
        final ReviewHandler owner = this.owner;
        final MethodChannel.Result result = this.result;
        switch (this.mode) {
            case 0:
                // A Result no longer in the set has already been dropped, so the completion is
                // ignored.
                if (owner.pendingResults.contains(result)) {
                    if (task.isCanceled()) {
                        // On cancel or failure the Result is removed before it is answered, which
                        // frees the handler for a new request.
                        owner.pendingResults.remove(result);
                        result.error("review_cancelled", "Review request was cancelled", null);
                        break;
                    } else if (!task.isSuccessful()) {
                        owner.pendingResults.remove(result);
                        Exception e = task.getException();
                        Objects.requireNonNull(e);
                        result.error("review_failed", e.toString(), null);
                        break;
                    } else {
                        b0.x_2 reviewManager = owner.reviewManager;
                        Activity activity = owner.activity;
                        ReviewInfo info = (ReviewInfo) task.getResult();
                        h3.b_2 reviewInfo = (h3.b_2) info;
                        Task request;
                        // When the r flag is set, no activity is started; a task already completed
                        // with null is used instead, so the second stage still runs and answers
                        // success.
                        if (reviewInfo.r) {
                            request = new Task();
                            request.setResult(null);
                        } else {
                            Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
                            intent.putExtra("confirmation_intent", reviewInfo.q);
                            intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
                            TaskCompletionSource tcs = new TaskCompletionSource();
                            // The review dialog runs in the wrapper activity; the task from tcs is
                            // what the second-stage listener waits on.
                            Handler handler = (Handler) reviewManager.s;
                            intent.putExtra("result_receiver", new h3.c_2(handler, tcs));
                            activity.startActivity(intent);
                            request = tcs.getTask();
                        }
                        // Same owner and Result in mode 1, so the dialog's outcome is answered
                        // through the default branch.
                        final ReviewCallback listener = new ReviewCallback(owner, result, 1);
                        request.addOnCompleteListener(listener);
                    }
                }
                break;
            default:
                // remove returns false when the Result is already gone, so nothing is answered
                // twice.
                if (owner.pendingResults.remove(result)) {
                    if (task.isCanceled()) {
                        result.error("review_cancelled", "Review flow was cancelled", null);
                        break;
                    } else if (!task.isSuccessful()) {
                        Exception e = task.getException();
                        Objects.requireNonNull(e);
                        result.error("review_failed", e.toString(), null);
                        break;
                    } else {
                        result.success(null);
                    }
                }
                break;
        }
    }

    public ReviewCallback(ReviewHandler owner, MethodChannel.Result result, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.result = result;
    }
}
