// Stand-in for the music SDK's token refresh listener.
package com.apple.android.sdk.authentication;

public interface TokenRefreshListener {
    void onTokenRefreshed(String token);

    void onTokenError(TokenError error);
}
