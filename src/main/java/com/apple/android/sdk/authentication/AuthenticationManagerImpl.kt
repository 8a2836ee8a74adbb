/*
 * Handles the sign-in flow: it builds sign-in intents, turns the returned intent into a
 * TokenResult, and renews the user token in the background. refreshTokenAsync launches
 * refreshToken on a fresh IO scope with an error handler. That path comes back to the companion
 * helpers: openConnection2 sends a request carrying both tokens, and disconnectQuietly releases
 * the connection.
 */
package com.apple.android.sdk.authentication

import android.content.Context
import android.content.Intent
import java.io.IOException
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AuthenticationManagerImpl(val context: Context) : AuthenticationManager {
	@JvmField val tag: String = "f"

	private val store: SubscriptionStatusParser

	init {
		this.store = SubscriptionStatusParser()
	}

	override fun createIntentBuilder(developerToken: String): AuthIntentBuilder {
		return AuthIntentBuilder(context, developerToken)
	}

	// Extract our token from passed callback intent
	override fun handleTokenResult(intent: Intent?): TokenResult {
		// Try to return just the User Token to the caller
		val tokenPrefix = "music_user_token"
		// A null intent skips this block and falls through to an UNKNOWN error result.
		intent?.let {
			// The token extra is checked first, so an intent carrying both a token and an error
			// counts as success; missing storefront extras come back as null.
			if (intent.hasExtra(tokenPrefix)) {
				val tokenResult = TokenResult(intent.getStringExtra(tokenPrefix))
				tokenResult.storefront = intent.getStringExtra("music_storefront")
				tokenResult.appleMusicStorefront = intent.getStringExtra("apple_music_storefront")
				return tokenResult
			} else if (intent.hasExtra("music_user_token_error")) {
				// A missing error extra defaults to the UNKNOWN code, which is then mapped back to
				// its enum.
				val errorValue = intent.getIntExtra("music_user_token_error", TokenError.UNKNOWN.errorCode)
				val errorEnum = TokenError.getErrorFromValue(errorValue)
				return TokenResult(errorEnum)
			} else {
				return TokenResult(TokenError.UNKNOWN)
			}
		}

		return TokenResult(TokenError.UNKNOWN)
	}

	override fun refreshTokenAsync(tokenProvider: TokenProvider, refreshListener: TokenRefreshListener) {
		// Each call gets its own scope, and refreshToken is given doCancel true so this scope is
		// cancelled once the listener has been told.
		var scope = CoroutineScope(Job())
		val coroutineScope = Dispatchers.IO
		// Exceptions that escape the launched coroutine, such as the IOExceptions from
		// renewUserToken, go to this handler, which receives the listener and this manager.
		val handler = TokenRefreshErrorHandler(kotlinx.coroutines.CoroutineExceptionHandler.Key, refreshListener, this)
		scope.launch(coroutineScope + handler) { refreshToken(this@AuthenticationManagerImpl, tokenProvider, coroutineScope, refreshListener, true, scope) }
	}

	companion object {

		// region static func
		internal fun getStore(authenticationManagerImpl: AuthenticationManagerImpl): SubscriptionStatusParser {
			return authenticationManagerImpl.store
		}

		@JvmStatic fun getTag(authenticationManagerImpl: AuthenticationManagerImpl): String {
			return authenticationManagerImpl.tag
		}

		@JvmStatic fun disconnectQuietly(authenticationManagerImpl: AuthenticationManagerImpl, httpsURLConnection: HttpsURLConnection?) {
			if (httpsURLConnection == null) {
				return
			}

			// Exceptions from disconnect are swallowed so that cleanup in error paths does not
			// replace the exception being thrown.
			try {
				httpsURLConnection.disconnect()
			} catch (th: Exception) {
				// Do nothing
			}

		}

		@Throws(IOException::class)
		@JvmStatic fun openAccountConnection(authenticationManagerImpl: AuthenticationManagerImpl, developerToken: String, userToken: String): HttpsURLConnection {
			val requestUrl = "https://amp-api.music.apple.com/v1/me/account?meta=subscription"
			return openConnection2(requestUrl, 1, developerToken, userToken)
		}

		@Throws(IOException::class)
		internal fun openConnection2(urlString: String?, @RequestMethods.requestMethod requestMethod: Int, developerToken: String, userToken: String): HttpsURLConnection {
			val url = URL(urlString)
			val httpsURLConnection = url.openConnection() as HttpsURLConnection
			httpsURLConnection.connectTimeout = 10000
			httpsURLConnection.readTimeout = 10000
			httpsURLConnection.requestMethod = RequestMethods.httpMethodName(requestMethod)
			httpsURLConnection.setRequestProperty("Accept", "*/*")
			httpsURLConnection.addRequestProperty("Authorization", "Bearer $developerToken")
			httpsURLConnection.addRequestProperty("Music-User-Token", userToken)
			// Connecting before returning lets callers read responseCode at once; both timeouts
			// are 10000 ms.
			httpsURLConnection.connect()
			return httpsURLConnection
		}
		// endregion
	}
}
