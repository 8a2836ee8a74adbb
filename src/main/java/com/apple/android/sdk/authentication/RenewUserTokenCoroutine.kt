/*
 * Renews the music user token. It first confirms a subscription, then sends both tokens to the
 * renew endpoint and parses the new token from the response body. It returns null when the user is
 * not subscribed and throws IOException on any network or HTTP failure.
 */
package com.apple.android.sdk.authentication

import android.net.Uri
import java.io.IOException
import java.io.InputStream
import javax.net.ssl.HttpsURLConnection
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

internal suspend fun renewUserToken(
    authManager: AuthenticationManagerImpl,
    tokenProvider: TokenProvider,
    scope: CoroutineContext
): String? {
    val developerToken = tokenProvider.developerToken
    val userToken = tokenProvider.userToken
    
    // Empty tokens short-circuit to false without any network call.
    val isSubscribed = if (developerToken.isEmpty() || userToken.isEmpty()) {
        false
    } else {
        withContext(scope) {
            SubscriptionChecker(authManager, developerToken, userToken, null).checkSubscription()
        }
    }

    if (!isSubscribed) {
        return null
    }

    var connection: HttpsURLConnection? = null
    val responseCode: Int

    try {
        val requestUrl = Uri.parse("https://amp-api.music.apple.com/v1/me/renew-music-user-token").toString()
        connection = AuthenticationManagerImpl.openConnection2(
            requestUrl,
            2,
            tokenProvider.developerToken,
            tokenProvider.userToken
        )
        responseCode = connection.responseCode
    } catch (e: IOException) {
        // The connection is released before the failure is rethrown wrapped in a new IOException.
        AuthenticationManagerImpl.disconnectQuietly(authManager, connection)
        throw IOException(e)
    }

    // For example, 200 or 204 go on to parsing, while 401 or 500 disconnect and throw an
    // IOException with no message.
    if (responseCode !in 200..299) {
        AuthenticationManagerImpl.disconnectQuietly(authManager, connection)
        throw IOException()
    }

    var inputStream: InputStream? = null
    try {
        // connection is non-null here because responseCode was read from it.
        inputStream = connection!!.inputStream
        return UserTokenParser.parseUserToken(inputStream)
    } catch (e: IOException) {
        throw IOException(e)
    } finally {
        try {
            inputStream?.close()
        } catch (e: IOException) {
            // ignore
        }
        AuthenticationManagerImpl.disconnectQuietly(authManager, connection)
    }
}
