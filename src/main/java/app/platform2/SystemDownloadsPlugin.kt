package app.platform2

import android.content.Context
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.Executors
import org.json.JSONException
import org.json.JSONObject

class SystemDownloadsPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    lateinit var context: Context
    lateinit var uri: Uri
    var channel: MethodChannel? = null
    /**
     * One worker thread keeps provider calls in arrival order and off the main thread.
     */
    val executor = Executors.newSingleThreadExecutor()
    /**
     * Replies are posted to the main looper because Flutter results are answered on the platform
     * thread.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * The same Binder is sent with every call from this instance, including shutdown.
     */
    val owner = Binder()

    fun callAsync(method: String, arguments: JSONObject, result: MethodChannel.Result?) {
        try {
            val value = callProvider(method, arguments)
            // A null result marks the detach-time shutdown call, whose value is dropped.
            if (result != null) handler.post { result.success(value) }
        } catch (error: IllegalStateException) {
            replyError(result, error)
        } catch (error: IllegalArgumentException) {
            replyError(result, error)
        } catch (error: SecurityException) {
            replyError(result, error)
        } catch (error: JSONException) {
            replyError(result, error)
        } catch (error: RuntimeException) {
            // Every caught type goes to replyError. Exceptions outside these types are not caught
            // here.
            replyError(result, error)
        }
    }

    fun replyError(result: MethodChannel.Result?, error: Exception) {
        if (result == null) {
            Log.e("UltraPodDownloads", "Download detach failed: ${error.message}")
            return
        }
        handler.post { result.error("download_unavailable", error.message, null) }
    }

    fun callProvider(method: String, arguments: JSONObject): Any? {
        val extras = Bundle().apply {
            putString("arguments", arguments.toString())
            putBinder("owner", owner)
        }
        val response = context.contentResolver.call(uri, method, null, extras)
            ?: throw IllegalStateException("Download provider returned no reply")
        // A reply bundle with an error string becomes an exception, so Dart receives it as
        // download_unavailable.
        response.getString("error")?.let { throw IllegalStateException(it) }
        // The value comes from the reply JSON, e.g. {"value":null} becomes Kotlin null instead of
        // JSONObject.NULL.
        return JSONObject(response.getString("reply")!!).get("value")
            .takeUnless { it === JSONObject.NULL }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // isSupported answers at once without contacting the provider.
        if (call.method == "isSupported") {
            result.success(true)
            return
        }
        if (call.method !in listOf(
                "prepare", "findPrepared", "query", "start", "pause", "resume", "remove", "setDemand")
        ) {
            result.notImplemented()
            return
        }
        // Arguments are converted on the calling thread before the handoff to the executor.
        val arguments = JSONObject(call.arguments as Map<*, *>)
        executor.execute {
            callAsync(call.method as String, arguments, result)
        }
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        uri = Uri.parse("content://${context.packageName}.system-downloads")
        channel = MethodChannel(
            binding.binaryMessenger,
            "com.example.ultrapod/system_downloads",
        ).also { it.setMethodCallHandler(this) }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel!!.setMethodCallHandler(null)
        channel = null
        // shutdown is queued before executor.shutdown, so it runs after any pending calls. With a
        // null result, its errors are only logged.
        executor.execute { callAsync("shutdown", JSONObject(), null) }
        executor.shutdown()
    }
}
