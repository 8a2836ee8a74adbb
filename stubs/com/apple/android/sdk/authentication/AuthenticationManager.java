// Stand-in for the music SDK's authentication manager interface.
package com.apple.android.sdk.authentication;

import android.content.Intent;

public interface AuthenticationManager {
    AuthIntentBuilder createIntentBuilder(String developerToken);

    TokenResult handleTokenResult(Intent intent);

    void refreshTokenAsync(TokenProvider tokenProvider, TokenRefreshListener refreshListener);
}
