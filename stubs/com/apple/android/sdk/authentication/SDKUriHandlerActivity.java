// Stand-in for the music SDK's screen that opens the music app's sign-in deep link (no screen).
package com.apple.android.sdk.authentication;

import android.app.Activity;

public class SDKUriHandlerActivity extends Activity {
}
