/*
 * Runs the token renewal on the given dispatcher, reports the outcome to the listener, then
 * cancels the owning scope when asked.
 */
package com.apple.android.sdk.authentication

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

internal suspend fun refreshToken(
    authManager: AuthenticationManagerImpl,
    tokenProvider: TokenProvider,
    scope: CoroutineDispatcher,
    refreshListener: TokenRefreshListener,
    doCancel: Boolean,
    coroutineScope: CoroutineScope
) {
    val result = withContext(scope) {
        renewUserToken(authManager, tokenProvider, scope)
    }

    // A null or empty token, including the null returned for empty tokens or no subscription, is
    // reported as NO_SUBSCRIPTION.
    if (result != null && result.isNotEmpty()) {
        refreshListener.onTokenRefreshed(result)
    } else {
        refreshListener.onTokenError(TokenError.NO_SUBSCRIPTION)
    }

    if (doCancel) {
        coroutineScope.cancel()
    }
}
