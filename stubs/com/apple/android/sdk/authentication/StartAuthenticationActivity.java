// Stand-in for the music SDK's sign-in start screen (the fields its click listeners read; no screen).
package com.apple.android.sdk.authentication;

import android.app.Activity;

import java.util.HashMap;

public class StartAuthenticationActivity extends Activity {
    public String developerToken;
    public String contextualUpsellId;
    public HashMap<String, String> customParams;
}
