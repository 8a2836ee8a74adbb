/*
 * Routes back presses to AuthClickListener of kind 0, calling it with a null view.
 */
package androidx.fragment.app;

import androidx.activity.OnBackPressedCallback;

import app.bridge.AuthClickListener;

import com.lordatix.ultrapod.AppleMusicWebAuthActivity;

/**
 * The web sign-in screen's back press: like its close button, it closes an open popup, or else
 * cancels the sign-in once.
 */
public final class G_2 extends OnBackPressedCallback {
    public final AppleMusicWebAuthActivity activity;

    public G_2(AppleMusicWebAuthActivity activity) {
        // The callback is enabled from construction, so back presses reach it instead of the
        // default handling.
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        new AuthClickListener(activity, 0).onClick(null);
    }
}
