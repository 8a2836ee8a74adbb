/*
 * Performs one HTTP request pinned to the active network, but only when that network has WiFi
 * transport and neither cellular nor VPN transport. It returns the status, lowercased headers,
 * reason phrase and a redirect flag as a map. It runs as a ThrowingSupplier that shares a
 * DownloadRequest state with the caller. The current connection, the streams and any close error
 * are published there, and its cancelled flag is polled between blocking steps. Redirects are
 * followed by hand so that credential stripping and method rewriting apply at each hop. The
 * response body is left unread in state.inputStream.
 */
package app.platform2

import android.net.NetworkCapabilities
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.LinkedHashMap
import java.util.Locale

internal class WifiBoundRequest(
    private val plugin: WifiDownloadPlugin,
    private val initialUrl: String,
    private val redirectsLeft: Int,
    private val initialMethod: String,
    private val initialBody: ByteArray,
    private val headers: Map<String, String>,
    private val state: DownloadRequest,
    private val followRedirects: Boolean,
) : app.suppliers.ThrowingSupplier {
    override fun invoke(): Any? {
        // Opening connections through this Network object binds their sockets to it rather than to
        // the process default network.
        val network = plugin.connectivityManager.activeNetwork
            ?: throw IOException("No active WiFi network")
        val capabilities = plugin.connectivityManager.getNetworkCapabilities(network)
        if (
            capabilities == null ||
            !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
        ) {
            throw IOException("The active network is not a directly bound WiFi network")
        }
        var method = initialMethod
        var body = initialBody
        var redirects = redirectsLeft
        // The headers are copied, so the redirect edits below leave the caller's map unchanged.
        val requestHeaders = LinkedHashMap(headers)
        var url = URL(initialUrl)
        // Each pass makes one hop and either returns the response or continues for a redirect. A
        // cancellation seen between steps throws WifiDownloadClosedException.
        while (!state.cancelled) {
            val connection = network.openConnection(url) as HttpURLConnection
            // The live connection is published before any I/O, so it is reachable through state
            // while the request runs.
            state.connection = connection
            // Automatic redirects are disabled so that every hop goes through the checks below.
            connection.instanceFollowRedirects = false
            connection.requestMethod = method
            connection.useCaches = false
            requestHeaders.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            connection.setRequestProperty("Connection", "close")
            if (state.cancelled) throw WifiDownloadClosedException()
            if (body.isNotEmpty()) {
                connection.doOutput = true
                // Fixed-length mode streams the body instead of buffering it, and the declared
                // length is body.size.
                connection.setFixedLengthStreamingMode(body.size)
                val output = connection.outputStream
                state.outputStream = output
                output.write(body)
                // Failures while closing the body stream are recorded in state.error before being
                // rethrown.
                try {
                    output.close()
                } catch (error: IOException) {
                    state.error = error
                    throw error
                } catch (error: RuntimeException) {
                    state.error = error
                    throw error
                }
                state.outputStream = null
            }
            // responseCode blocks until the status line has been read.
            val status = connection.responseCode
            if (state.cancelled) throw WifiDownloadClosedException()
            val location = connection.getHeaderField("Location")
            val redirect = status in listOf(301, 302, 303, 307, 308)
            if (followRedirects && redirect && location != null) {
                // The check happens before the decrement. With redirectsLeft 2, the first two
                // redirects pass (2→1, 1→0) and the third throws.
                if (redirects-- == 0) throw IOException("Too many download redirects")
                val redirected = URL(url, location)
                if (redirected.protocol != "http" && redirected.protocol != "https") {
                    throw IOException("Unsupported redirect protocol: ${redirected.protocol}")
                }
                // Credentials are not forwarded to a different origin.
                if (
                    url.host != redirected.host ||
                    url.port != redirected.port ||
                    url.protocol != redirected.protocol
                ) {
                    // Ports are compared exactly as written. An implicit port (-1) and an explicit
                    // :443 therefore count as different origins and also strip these headers.
                    requestHeaders.keys.removeAll {
                        it.equals("Authorization", ignoreCase = true) ||
                            it.equals("Cookie", ignoreCase = true)
                    }
                }
                // A 303, or a 301/302 after a POST, is followed as a GET without a body.
                if ((status == 303 && method != "HEAD") || (status in 301..302 && method == "POST")) {
                    // A HEAD answered by 303, and any 307 or 308, keeps its method and body.
                    method = "GET"
                    body = ByteArray(0)
                    requestHeaders.keys.removeAll {
                        it.equals("Content-Length", ignoreCase = true) ||
                            it.equals("Content-Type", ignoreCase = true)
                    }
                }
                url = redirected
                connection.disconnect()
                state.connection = null
                continue
            }
            // Statuses of 400 and above expose the error stream, so error bodies can still be
            // read.
            state.inputStream = if (status >= 400) connection.errorStream else connection.inputStream
            if (state.cancelled) throw WifiDownloadClosedException()
            // The status line's null header key is dropped, names are lowercased and repeated
            // values are comma-joined. For example, two Set-Cookie lines become one string.
            return mapOf(
                "status" to status,
                "headers" to connection.headerFields
                    .filterKeys { it != null }
                    .mapKeys { it.key!!.lowercase(Locale.ROOT) }
                    .mapValues { it.value.joinToString(",") },
                "reason" to connection.responseMessage,
                "isRedirect" to redirect,
            )
        }
        // This is reached only when cancellation is seen before a hop starts.
        throw WifiDownloadClosedException()
    }
}
