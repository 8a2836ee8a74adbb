/*
 * Coroutine exception handler that reports a failed token refresh to a TokenRefreshListener. An
 * IOException or any subclass of it becomes TOKEN_FETCH_ERROR, and every other throwable becomes
 * UNKNOWN. The listener is always told first; the throwable's message is then logged under the
 * client's tag, but only when it is non-null. It sits in a coroutine context under the given key,
 * so only exceptions reaching that context's handler arrive here.
 */
package com.apple.android.sdk.authentication;

import android.util.Log;

import java.io.IOException;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

public final class TokenRefreshErrorHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    public final TokenRefreshListener listener;
    public final AuthenticationManagerImpl client;

    public TokenRefreshErrorHandler(CoroutineExceptionHandler.Key key, TokenRefreshListener tokenRefreshListener, AuthenticationManagerImpl authenticationManagerImpl) {
        super(key);
        this.listener = tokenRefreshListener;
        this.client = authenticationManagerImpl;
    }

    @Override // kotlinx.coroutines.CoroutineExceptionHandler
    public final void handleException(CoroutineContext coroutineContext, Throwable th) {
        if (th instanceof IOException) {
            this.listener.onTokenError(TokenError.TOKEN_FETCH_ERROR);
        } else {
            this.listener.onTokenError(TokenError.UNKNOWN);
        }
        String message = th.getMessage();
        if (message != null) {
            Log.d(this.client.tag, message);
        }
    }
}
