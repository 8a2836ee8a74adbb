/*
 * Click handler that sends the owning activity's developer token, contextual upsell id and custom
 * parameter map as extras to SDKUriHandlerActivity, then starts it for a result with request code
 * 2021. It reads the three activity fields when the click happens, so values set after
 * construction are still sent.
 */
package com.apple.android.sdk.authentication;

import android.content.Intent;
import android.view.View;

import java.util.HashMap;

public final class AuthButtonClickListener implements View.OnClickListener {
    public final StartAuthenticationActivity activity;

    public AuthButtonClickListener(StartAuthenticationActivity startAuthenticationActivity) {
        this.activity = startAuthenticationActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        String str = this.activity.developerToken;
        String str2 = this.activity.contextualUpsellId;
        HashMap<String, String> hashMap = this.activity.customParams;
        Intent intent = new Intent(this.activity, (Class<?>) SDKUriHandlerActivity.class);
        intent.putExtra("developer_token", str);
        intent.putExtra("contextual_upsell_id", str2);
        intent.putExtra("custom_params", hashMap);
        this.activity.startActivityForResult(intent, 2021);
    }
}
