// Stand-in for the music SDK's authentication factory: hands out the SDK's manager (AuthenticationManagerImpl).
package com.apple.android.sdk.authentication;

import android.content.Context;

public final class AuthenticationFactory {
    private AuthenticationFactory() {
    }

    public static AuthenticationManager createAuthenticationManager(Context context) {
        return new AuthenticationManagerImpl(context);
    }
}
