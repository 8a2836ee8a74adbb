/*
 * Click handler that ends the owning activity as cancelled: it sets result code 0, which is
 * Activity.RESULT_CANCELED, puts the USER_CANCELLED error code under "music_user_token_error",
 * then finishes.
 */
package com.apple.android.sdk.authentication;

import android.content.Intent;
import android.view.View;

public final class CancelClickListener implements View.OnClickListener {
    public final StartAuthenticationActivity activity;

    public CancelClickListener(StartAuthenticationActivity startAuthenticationActivity) {
        this.activity = startAuthenticationActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("music_user_token_error", TokenError.USER_CANCELLED.getErrorCode());
        this.activity.setResult(0, intent);
        this.activity.finish();
    }
}
