// Stand-in for the music SDK's sign-in intent builder (an intent for the SDK's start screen).
package com.apple.android.sdk.authentication;

import android.content.Context;
import android.content.Intent;

public class AuthIntentBuilder {
    public final Context context;
    public final String developerToken;
    public boolean hideStartScreen;
    public String startScreenMessage;
    public String contextId;

    public AuthIntentBuilder(Context context, String developerToken) {
        this.context = context;
        this.developerToken = developerToken;
    }

    public AuthIntentBuilder setHideStartScreen(boolean hideStartScreen) {
        this.hideStartScreen = hideStartScreen;
        return this;
    }

    public AuthIntentBuilder setStartScreenMessage(String startScreenMessage) {
        this.startScreenMessage = startScreenMessage;
        return this;
    }

    public AuthIntentBuilder setContextId(String contextId) {
        this.contextId = contextId;
        return this;
    }

    public Intent build() {
        Intent intent = new Intent(context, StartAuthenticationActivity.class);
        intent.putExtra("developer_token", developerToken);
        intent.putExtra("hide_start_screen", hideStartScreen);
        if (startScreenMessage != null) intent.putExtra("start_screen_message", startScreenMessage);
        if (contextId != null) intent.putExtra("contextual_upsell_id", contextId);
        return intent;
    }
}
