/*
 * Receives sign-in results from JavaScript in the auth web page and hands them to
 * AppleMusicWebAuthActivity: success and cancel are posted to the activity's UI thread, while an
 * error is only logged.
 */
package app.bridge;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.lordatix.ultrapod.AppleMusicWebAuthActivity;
import org.apache.tika.pipes.async.TaskDispatcher;
import tasks.CancelAuthTask;

public final class AuthJsBridge {
    public final AppleMusicWebAuthActivity activity;

    public AuthJsBridge(AppleMusicWebAuthActivity activity) {
        this.activity = activity;
    }

    /**
     * WebView runs JavaScript interface methods off the main thread, so the work is handed to
     * runOnUiThread.
     */
    @JavascriptInterface
    public final void onSuccess(String token) {
        AppleMusicWebAuthActivity owner = this.activity;
        owner.runOnUiThread(new TaskDispatcher(token, owner, 19));
    }

    @JavascriptInterface
    public final void onCancel() {
        AppleMusicWebAuthActivity owner = this.activity;
        owner.runOnUiThread(new CancelAuthTask(owner, 1));
    }

    @JavascriptInterface
    public final void onError(String message) {
        Log.w("UltraPodAMWebAuth", "Web auth reported error: " + (message == null ? "unknown" : message));
    }
}
